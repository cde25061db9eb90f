/*
 * Binds the list row layout, exposing its amount, date, description and type text views. inflate
 * creates the row and passes its LinearLayout root to bind, which finds the four views by id and
 * returns them together, or throws naming the first id it cannot find.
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

public final class ListRowBinding implements ViewBinding {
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

  private ListRowBinding(@NonNull LinearLayout rootView, @NonNull TextView amountTxtVw,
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
  public static ListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the row gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it supply layout params only; when attachToParent is true the
    // addView below attaches the row, so parent must then be non-null.
    View root = inflater.inflate(R.layout.list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run amount, date, description, type, and id tracks the current one, so a break
      // reports the first missing view.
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

      // The cast requires the row layout's root to be a LinearLayout.
      return new ListRowBinding((LinearLayout) rootView, amountTxtVw, dateTxtVw,
          txnDescriptionTxtVw, txnTypeTxtVw);
    }
    // Resolves the missing id to its resource name so the thrown message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
