/*
 * Binds the dialog_webview_layout layout: a LinearLayout root, also exposed as WebViewDialog, that
 * contains a close Button, a RelativeLayout, a title TextView, a ProgressBar and a WebView.
 * inflate builds the tree and bind checks the five children in order. It returns a holder whose
 * fields are all non-null, or throws a NullPointerException that names the first missing id.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class DialogWebviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * WebViewDialog and rootView hold the same object; it is the root, not a child found by id.
   */
  @NonNull
  public final LinearLayout WebViewDialog;

  @NonNull
  public final Button btClose;

  @NonNull
  public final RelativeLayout rlRelativeLayout;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ProgressBar twtProgressBar;

  @NonNull
  public final WebView wbWebview;

  private DialogWebviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout WebViewDialog, @NonNull Button btClose,
      @NonNull RelativeLayout rlRelativeLayout, @NonNull TextView tvTitle,
      @NonNull ProgressBar twtProgressBar, @NonNull WebView wbWebview) {
    this.rootView = rootView;
    this.WebViewDialog = WebViewDialog;
    this.btClose = btClose;
    this.rlRelativeLayout = rlRelativeLayout;
    this.tvTitle = tvTitle;
    this.twtProgressBar = twtProgressBar;
    this.wbWebview = wbWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout parameters; attaching is left to
    // the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWebviewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Aliasing the root needs no lookup, so the checks below start with bt_close; if bt_close
      // and wb_webview are both missing, the message names bt_close.
      LinearLayout WebViewDialog = (LinearLayout) rootView;

      id = R.id.bt_close;
      Button btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.rl_relativeLayout;
      RelativeLayout rlRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlRelativeLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.twtProgressBar;
      ProgressBar twtProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (twtProgressBar == null) {
        break missingId;
      }

      // The WebView is looked up last, so a layout missing only the WebView passes the four
      // earlier lookups before failing here.
      id = R.id.wb_webview;
      WebView wbWebview = ViewBindings.findChildViewById(rootView, id);
      if (wbWebview == null) {
        break missingId;
      }

      return new DialogWebviewLayoutBinding((LinearLayout) rootView, WebViewDialog, btClose,
          rlRelativeLayout, tvTitle, twtProgressBar, wbWebview);
    }
    // The saved id resolves to a resource name, such as one ending in id/tv_title, which the
    // message then appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
