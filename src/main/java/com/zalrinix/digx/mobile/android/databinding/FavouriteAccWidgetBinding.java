/*
 * Wraps the inflated favourite-account widget layout and holds typed references to eleven of its
 * child views plus its LinearLayout root, so callers reach each view through a field instead of
 * repeated lookups. Callers get an instance from either inflate overload, which inflates the
 * layout and hands the root to bind, or by calling bind on a view that already has this layout.
 * The constructor is private and only bind calls it, after every lookup has succeeded, so a
 * returned binding never has a null field. Instances hold no other state and their fields never
 * change after construction.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class FavouriteAccWidgetBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so a layout whose root
   * is another type fails there with a ClassCastException.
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
  public final ListView listVw;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout mainLinear;

  @NonNull
  public final TextView noRecentTxnNote;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView showHideBalanceImgVw;

  @NonNull
  public final LinearLayout showHideBalanceLinear;

  @NonNull
  public final TextView snapShotTxt;

  private FavouriteAccWidgetBinding(@NonNull LinearLayout rootView, @NonNull TextView accNoTxtVw,
      @NonNull TextView balance, @NonNull TextView enableSnapShotBtn, @NonNull ListView listVw,
      @NonNull ImageView logo, @NonNull LinearLayout mainLinear, @NonNull TextView noRecentTxnNote,
      @NonNull ProgressBar progressBar, @NonNull ImageView showHideBalanceImgVw,
      @NonNull LinearLayout showHideBalanceLinear, @NonNull TextView snapShotTxt) {
    this.rootView = rootView;
    this.accNoTxtVw = accNoTxtVw;
    this.balance = balance;
    this.enableSnapShotBtn = enableSnapShotBtn;
    this.listVw = listVw;
    this.logo = logo;
    this.mainLinear = mainLinear;
    this.noRecentTxnNote = noRecentTxnNote;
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
  public static FavouriteAccWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouriteAccWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without attaching it; attaching is left to the addView below, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.favourite_acc_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown while root is
    // already a child of parent.
    return bind(root);
  }

  @NonNull
  public static FavouriteAccWidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup stores its id in id before searching, so a break leaves id naming the view
      // that was not found; the checks run in field order, so only the first missing view is
      // reported, e.g. if both balance and logo are absent the message names balance.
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

      id = R.id.noRecentTxnNote;
      TextView noRecentTxnNote = ViewBindings.findChildViewById(rootView, id);
      if (noRecentTxnNote == null) {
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

      // Reached only when all eleven lookups returned a view; the cast requires the layout root to
      // be a LinearLayout.
      return new FavouriteAccWidgetBinding((LinearLayout) rootView, accNoTxtVw, balance,
          enableSnapShotBtn, listVw, logo, mainLinear, noRecentTxnNote, progressBar,
          showHideBalanceImgVw, showHideBalanceLinear, snapShotTxt);
    }
    // Turns the numeric id into its resource name so the message names the missing view; the
    // NullPointerException propagates to whoever called bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
