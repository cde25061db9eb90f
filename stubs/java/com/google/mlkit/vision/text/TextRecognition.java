// Stand-in for ML Kit's TextRecognition and its on-device model: every frame reads as the text a
// run places on the camera's view (see placeText); the model is absent here.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {
    private static volatile String placed = "";

    /** The text the camera sees from now on ("" or null: none). */
    public static void placeText(String text) {
        placed = text == null ? "" : text;
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer() {
            private boolean closed;

            @Override
            public Task<Text> process(InputImage image) {
                TaskCompletionSource<Text> source = new TaskCompletionSource<>();
                if (closed) {
                    source.setException(new IllegalStateException("This detector is already closed!"));
                } else {
                    source.setResult(new Text(placed));
                }
                return source.getTask();
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
