/*
 * Binds the ar_activity_vision_preview layout: a ConstraintLayout root with a graphic overlay, a
 * LinearLayout, a camera preview and an included row. bind checks each required child in a fixed
 * order and wraps the results. The included row is itself bound by ArRowBinding, so this holder
 * nests that binding instead of keeping a plain view.
 */
package com.zalrinix.digx.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.widgets.ar.CameraSourcePreview;
import com.zalrinix.digx.mobile.android.widgets.ar.GraphicOverlay;

public final class ArActivityVisionPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout aractivity;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final LinearLayout piechart;

  @NonNull
  public final CameraSourcePreview previewView;

  /**
   * This field holds a nested binding for the included transaction_display layout, which gives
   * direct access to that row's account, balance, list and logo views.
   */
  @NonNull
  public final ArRowBinding transactionDisplay;

  private ArActivityVisionPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout aractivity, @NonNull GraphicOverlay graphicOverlay,
      @NonNull LinearLayout piechart, @NonNull CameraSourcePreview previewView,
      @NonNull ArRowBinding transactionDisplay) {
    this.rootView = rootView;
    this.aractivity = aractivity;
    this.graphicOverlay = graphicOverlay;
    this.piechart = piechart;
    this.previewView = previewView;
    this.transactionDisplay = transactionDisplay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArActivityVisionPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArActivityVisionPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ar_activity_vision_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArActivityVisionPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root doubles as the aractivity field, so aractivity and getRoot() return the same
      // object, and no lookup can fail for it.
      ConstraintLayout aractivity = (ConstraintLayout) rootView;

      // Lookups run in this order and stop at the first miss; if both preview_view and
      // transaction_display are absent, the exception names preview_view.
      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.piechart;
      LinearLayout piechart = ViewBindings.findChildViewById(rootView, id);
      if (piechart == null) {
        break missingId;
      }

      id = R.id.preview_view;
      CameraSourcePreview previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.transaction_display;
      View transactionDisplay = ViewBindings.findChildViewById(rootView, id);
      if (transactionDisplay == null) {
        break missingId;
      }
      // ArRowBinding.bind checks the included row's own six children and throws its own
      // NullPointerException naming the first one missing, so a complete transaction_display row
      // is also required here.
      ArRowBinding binding_transactionDisplay = ArRowBinding.bind(transactionDisplay);

      return new ArActivityVisionPreviewBinding((ConstraintLayout) rootView, aractivity,
          graphicOverlay, piechart, previewView, binding_transactionDisplay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
