/*
 * Binds the activity_webview layout, a RelativeLayout root holding one WebView. inflate builds the
 * view tree and bind looks up the required child, wrapping both in an immutable holder or throwing
 * if the child is absent.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class ActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView webVw;

  private ActivityWebviewBinding(@NonNull RelativeLayout rootView, @NonNull WebView webVw) {
    this.rootView = rootView;
    this.webVw = webVw;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater take layout parameters from it, while
    // attaching happens just below; a true attachToParent with a null parent fails there with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view, and the message
    // below then gives that view's resource name, ending in id/webVw.
    missingId: {
      id = R.id.webVw;
      WebView webVw = ViewBindings.findChildViewById(rootView, id);
      if (webVw == null) {
        break missingId;
      }

      return new ActivityWebviewBinding((RelativeLayout) rootView, webVw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
