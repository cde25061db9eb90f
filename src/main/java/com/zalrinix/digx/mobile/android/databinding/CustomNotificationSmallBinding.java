/*
 * Binds the custom_notification_small layout, a LinearLayout root with a title, a body, an app
 * icon and a time TextView. inflate creates the tree and bind verifies every child, returning a
 * holder or throwing a NullPointerException for the first id it does not find.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class CustomNotificationSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertBody;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView timeTextView;

  private CustomNotificationSmallBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alertBody, @NonNull TextView alertTitle, @NonNull ImageView appIcon,
      @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.alertBody = alertBody;
    this.alertTitle = alertTitle;
    this.appIcon = appIcon;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNotificationSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNotificationSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only contributes layout parameters; the explicit
    // addView that follows runs only for a true attachToParent and then needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_notification_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNotificationSmallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order alert_body, alert_title, app_icon, time_text_view decides which id is reported; if
    // only app_icon is absent, the message ends in id/app_icon.
    missingId: {
      id = R.id.alert_body;
      TextView alertBody = ViewBindings.findChildViewById(rootView, id);
      if (alertBody == null) {
        break missingId;
      }

      id = R.id.alert_title;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      id = R.id.app_icon;
      // The lookup's generic return type casts on assignment, so a view with this id that is not
      // an ImageView throws ClassCastException instead of breaking out.
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      // This is reached only once all four children were found, so none of the holder's fields is
      // null.
      return new CustomNotificationSmallBinding((LinearLayout) rootView, alertBody, alertTitle,
          appIcon, timeTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
