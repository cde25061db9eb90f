// Stand-in for ML Kit's InputImage (a camera frame handed to a detector); the on-device
// model is absent here, so the pixels are not kept.
package com.google.mlkit.vision.common;

public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private InputImage() {
    }

    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees,
            int format) {
        // Every argument is ignored, while the real factory rejects formats other than NV21 and
        // YV12.
        return new InputImage();
    }
}
