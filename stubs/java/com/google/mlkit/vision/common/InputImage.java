// Stand-in for ML Kit's InputImage (a camera frame or bitmap handed to a detector); the on-device
// model is absent here, so the pixels are not kept.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private InputImage() {
    }

    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees,
            int format) {
        return new InputImage();
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage();
    }
}
