package com.zalrinix.digx.mobile.android.widgets.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view laid over the camera preview in ar_activity_vision_preview.
 */
public class GraphicOverlay extends View {

	public GraphicOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
