/*
 * Binds the ar_listview layout, a LinearLayout holding four TextViews for amount, date,
 * transaction description and transaction type. inflate creates the tree and hands it to bind,
 * which requires every view and returns a holder whose public fields expose them.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class ArListviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountTxtVw;

  @NonNull
  public final TextView dateTxtVw;

  @NonNull
  public final TextView txnDescriptionTxtVw;

  @NonNull
  public final TextView txnTypeTxtVw;

  private ArListviewBinding(@NonNull LinearLayout rootView, @NonNull TextView amountTxtVw,
      @NonNull TextView dateTxtVw, @NonNull TextView txnDescriptionTxtVw,
      @NonNull TextView txnTypeTxtVw) {
    this.rootView = rootView;
    this.amountTxtVw = amountTxtVw;
    this.dateTxtVw = dateTxtVw;
    this.txnDescriptionTxtVw = txnDescriptionTxtVw;
    this.txnTypeTxtVw = txnTypeTxtVw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens afterwards, and only when
    // attachToParent is true, in which case the parent must be non-null.
    View root = inflater.inflate(R.layout.ar_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArListviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first. Because findChildViewById's return type is inferred, a view of
    // the wrong class fails with ClassCastException at the assignment, while an absent view breaks
    // out to the error below.
    missingId: {
      id = R.id.amountTxtVw;
      TextView amountTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (amountTxtVw == null) {
        break missingId;
      }

      id = R.id.dateTxtVw;
      TextView dateTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (dateTxtVw == null) {
        break missingId;
      }

      id = R.id.txnDescriptionTxtVw;
      TextView txnDescriptionTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (txnDescriptionTxtVw == null) {
        break missingId;
      }

      id = R.id.txnTypeTxtVw;
      TextView txnTypeTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (txnTypeTxtVw == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new ArListviewBinding((LinearLayout) rootView, amountTxtVw, dateTxtVw,
          txnDescriptionTxtVw, txnTypeTxtVw);
    }
    // getResourceName turns the id of the failed lookup into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
