/*
 * Binds the custom_notification layout: a RelativeLayout root holding an image and two TextViews.
 * bind looks up each child by id, reuses the root as mainLayout, and throws a NullPointerException
 * naming the first id it cannot find.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;

public final class CustomNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backImage;

  /**
   * mainLayout refers to the same object as rootView, so getRoot() and mainLayout can be used
   * interchangeably.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView timeTextView;

  private CustomNotificationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backImage,
      @NonNull RelativeLayout mainLayout, @NonNull TextView summaryText,
      @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.mainLayout = mainLayout;
    this.summaryText = summaryText;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is not attached during inflation, so the parent only supplies layout parameters;
    // addView below attaches it when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNotificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // back_image is checked first, then summary_text and then time_text_view; if all three are
      // missing, the message names back_image.
      id = R.id.back_image;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      // Taking mainLayout from the root needs no lookup and cannot break out; it can only throw
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      return new CustomNotificationBinding((RelativeLayout) rootView, backImage, mainLayout,
          summaryText, timeTextView);
    }
    // getResourceName converts the id saved before the failed lookup into the name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
