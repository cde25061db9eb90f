// Stand-in for ML Kit's Latin-script TextRecognizerOptions; the on-device model is absent here.
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {
    private TextRecognizerOptions() {
    }

    public static final class Builder {
        public TextRecognizerOptions build() {
            return new TextRecognizerOptions();
        }
    }
}
