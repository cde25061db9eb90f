/*
 * Binds the ar_row layout, a LinearLayout root with two TextViews, a ListView, an ImageView, an
 * inner LinearLayout and a note TextView. bind runs both after inflate and from
 * ArActivityVisionPreviewBinding for its included transaction_display row, so a missing child here
 * also makes that enclosing binding fail.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class ArRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accNoTxtVw;

  @NonNull
  public final TextView balanceTxtVw;

  @NonNull
  public final ListView listVw;

  @NonNull
  public final ImageView logo;

  /**
   * mainLinear is a child of the root, not the root itself, so it is found by id rather than
   * reused from rootView.
   */
  @NonNull
  public final LinearLayout mainLinear;

  @NonNull
  public final TextView noRecentTxnNoteAr;

  private ArRowBinding(@NonNull LinearLayout rootView, @NonNull TextView accNoTxtVw,
      @NonNull TextView balanceTxtVw, @NonNull ListView listVw, @NonNull ImageView logo,
      @NonNull LinearLayout mainLinear, @NonNull TextView noRecentTxnNoteAr) {
    this.rootView = rootView;
    this.accNoTxtVw = accNoTxtVw;
    this.balanceTxtVw = balanceTxtVw;
    this.listVw = listVw;
    this.logo = logo;
    this.mainLinear = mainLinear;
    this.noRecentTxnNoteAr = noRecentTxnNoteAr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated without attaching, so the parent only lends layout parameters;
    // attaching follows when requested, and the parent must then not be null.
    View root = inflater.inflate(R.layout.ar_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Children are checked in declaration order and the first missing one ends the search; if logo
    // and noRecentTxnNoteAr are both absent, the exception names logo.
    missingId: {
      id = R.id.accNoTxtVw;
      TextView accNoTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (accNoTxtVw == null) {
        break missingId;
      }

      id = R.id.balanceTxtVw;
      TextView balanceTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (balanceTxtVw == null) {
        break missingId;
      }

      id = R.id.listVw;
      ListView listVw = ViewBindings.findChildViewById(rootView, id);
      if (listVw == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mainLinear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.noRecentTxnNoteAr;
      TextView noRecentTxnNoteAr = ViewBindings.findChildViewById(rootView, id);
      if (noRecentTxnNoteAr == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, and all six children were found above, so none of
      // the holder's fields is null.
      return new ArRowBinding((LinearLayout) rootView, accNoTxtVw, balanceTxtVw, listVw, logo,
          mainLinear, noRecentTxnNoteAr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
