/*
 * Wraps one SurfaceView and ties its lifecycle to a CameraSource. The camera gets the surface from
 * start when the surface already exists, or from the surface callback when it appears later, so
 * the preview shows up whichever comes first.
 */
package com.zalrinix.digx.mobile.android.widgets.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Hosts the SurfaceView the camera preview is shown on. The camera starts at once; its picture is
 * put on the surface as soon as the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

	private static final String TAG = "CameraSourcePreview";
	private final SurfaceView surfaceView;
	/**
	 * Set and cleared only by the surface callback; start reads it to decide whether the holder
	 * can be handed over yet.
	 */
	private boolean surfaceAvailable;
	private CameraSource cameraSource;

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceAvailable = true;
				try {
					// Null until start runs; if the surface was created earlier, start picks it up
					// through surfaceAvailable instead.
					if (cameraSource != null) {
						cameraSource.setPreviewDisplay(holder);
					}
				} catch (IOException e) {
					Log.e(TAG, "Could not show the camera preview", e);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceAvailable = false;
			}
		});
		addView(surfaceView);
	}

	public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
		this.cameraSource = cameraSource;
		// Passing null lets the camera run without a display until surfaceCreated attaches the
		// holder.
		cameraSource.start(surfaceAvailable ? surfaceView.getHolder() : null);
	}

	public void stop() {
		if (cameraSource != null) {
			cameraSource.stop();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Fills the whole view with the surface using coordinates relative to this view, so a view
		// laid out from left 100 to right 500 gets a surface 400 wide.
		surfaceView.layout(0, 0, right - left, bottom - top);
	}
}
