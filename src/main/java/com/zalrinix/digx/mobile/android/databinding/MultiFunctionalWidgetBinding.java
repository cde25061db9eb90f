/*
 * Binds the multi-functional widget layout, holding the same eight view fields by the same names
 * as FavouriteAccWidgetBinding but without listVw, mainLinear and noRecentTxnNote. inflate
 * inflates the layout and passes its LinearLayout root to bind, which looks up each of the eight
 * views by id in field order. When all are found it builds the binding through the private
 * constructor; otherwise it throws naming the first missing id, so a returned binding never has a
 * null field. Fields are final and no other state is kept.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class MultiFunctionalWidgetBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root it receives to LinearLayout, so any other root type
   * fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accNoTxtVw;

  @NonNull
  public final TextView balance;

  @NonNull
  public final TextView enableSnapShotBtn;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView showHideBalanceImgVw;

  @NonNull
  public final LinearLayout showHideBalanceLinear;

  @NonNull
  public final TextView snapShotTxt;

  private MultiFunctionalWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accNoTxtVw, @NonNull TextView balance,
      @NonNull TextView enableSnapShotBtn, @NonNull ImageView logo,
      @NonNull ProgressBar progressBar, @NonNull ImageView showHideBalanceImgVw,
      @NonNull LinearLayout showHideBalanceLinear, @NonNull TextView snapShotTxt) {
    this.rootView = rootView;
    this.accNoTxtVw = accNoTxtVw;
    this.balance = balance;
    this.enableSnapShotBtn = enableSnapShotBtn;
    this.logo = logo;
    this.progressBar = progressBar;
    this.showHideBalanceImgVw = showHideBalanceImgVw;
    this.showHideBalanceLinear = showHideBalanceLinear;
    this.snapShotTxt = snapShotTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiFunctionalWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiFunctionalWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so parent only supplies layout params; the addView below attaches
    // the root and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.multi_functional_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws even though root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static MultiFunctionalWidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup and a null result breaks out with it unchanged, e.g. if
      // progressBar and snapShotTxt are both absent the message names progressBar because it is
      // checked first.
      id = R.id.accNoTxtVw;
      TextView accNoTxtVw = ViewBindings.findChildViewById(rootView, id);
      if (accNoTxtVw == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }

      id = R.id.enableSnapShotBtn;
      TextView enableSnapShotBtn = ViewBindings.findChildViewById(rootView, id);
      if (enableSnapShotBtn == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.showHideBalanceImgVw;
      ImageView showHideBalanceImgVw = ViewBindings.findChildViewById(rootView, id);
      if (showHideBalanceImgVw == null) {
        break missingId;
      }

      id = R.id.showHideBalanceLinear;
      LinearLayout showHideBalanceLinear = ViewBindings.findChildViewById(rootView, id);
      if (showHideBalanceLinear == null) {
        break missingId;
      }

      id = R.id.snapShotTxt;
      TextView snapShotTxt = ViewBindings.findChildViewById(rootView, id);
      if (snapShotTxt == null) {
        break missingId;
      }

      // Reached only after all eight lookups found a view.
      return new MultiFunctionalWidgetBinding((LinearLayout) rootView, accNoTxtVw, balance,
          enableSnapShotBtn, logo, progressBar, showHideBalanceImgVw, showHideBalanceLinear,
          snapShotTxt);
    }
    // Resolves the id to its resource name so the NullPointerException message names the missing
    // view for the caller of bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
