// Stand-in for ML Kit's Text (a recognition result); the on-device model is absent here.
package com.google.mlkit.vision.text;

public class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
