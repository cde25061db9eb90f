package com.zalrinix.digx.mobile.android.widgets.ar;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zalrinix.digx.mobile.android.widgets.ar.textdetector.TextRecognitionProcessor;

import java.io.IOException;

/**
 * Runs the back camera and hands each NV21 preview frame, with its size and rotation, to the
 * current frame processor. Frames arrive on the thread that started the camera (the main one).
 */
@SuppressWarnings("deprecation")
public class CameraSource {

	private final Activity activity;
	private Camera camera;
	private TextRecognitionProcessor frameProcessor;
	private int width, height, rotation;

	public CameraSource(Activity activity, GraphicOverlay overlay) {
		this.activity = activity;
	}

	/** Replaces the processor; the previous one is stopped. */
	public void setMachineLearningFrameProcessor(TextRecognitionProcessor processor) {
		if (frameProcessor != null) {
			// Stopping the old processor closes its recognizer.
			frameProcessor.stop();
		}
		frameProcessor = processor;
	}

	/**
	 * Opens the camera and starts the preview, showing it on holder when one is given. Does nothing
	 * while the camera is already open.
	 */
	void start(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = -1;
		// The id < 0 condition ends the loop at the first back-facing camera.
		for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				id = i;
			}
		}
		try {
			// Camera.open() with no argument also opens the first back-facing camera and returns
			// null when there is none, hence the check below.
			camera = id < 0 ? Camera.open() : Camera.open(id);
		} catch (RuntimeException e) {
			// open throws RuntimeException when the camera is busy or not permitted; wrapping it
			// leaves callers one exception type to handle.
			throw new IOException("Could not open the camera", e);
		}
		if (camera == null) {
			throw new IOException("No back-facing camera");
		}
		Camera.Parameters params = camera.getParameters();
		params.setPreviewFormat(ImageFormat.NV21);
		// Only set where supported, because setParameters throws on unsupported values.
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(params);
		// The preview size is not changed, so this is the camera's current size, read after the
		// parameters are applied.
		width = params.getPreviewSize().width;
		height = params.getPreviewSize().height;
		// getRotation gives 0 to 3 for 0, 90, 180 and 270 degrees.
		int displayDegrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		// Adding 360 keeps the result non-negative: sensor orientation 90 with display 0 gives 90,
		// with display 270 gives (90 - 270 + 360) % 360 = 180.
		rotation = (info.orientation - displayDegrees + 360) % 360;
		camera.setDisplayOrientation(rotation);
		if (holder != null) {
			camera.setPreviewDisplay(holder);
		}
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				if (frameProcessor != null) {
					// The frame is rotated by the same angle as the preview display.
					frameProcessor.processFrame(data, width, height, rotation);
				}
			}
		});
		camera.startPreview();
	}

	/** Shows the running preview on a surface that became ready after start. */
	void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			camera.setPreviewDisplay(holder);
		}
	}

	/** Stops the preview and frees the camera; start opens it again. */
	void stop() {
		if (camera != null) {
			// Preview and callback are stopped before release so no frame reaches a released
			// camera.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/** Frees the camera and stops the processor. */
	public void release() {
		stop();
		if (frameProcessor != null) {
			frameProcessor.stop();
			frameProcessor = null;
		}
	}
}
