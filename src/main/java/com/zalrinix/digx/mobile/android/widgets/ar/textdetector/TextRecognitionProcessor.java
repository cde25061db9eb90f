package com.zalrinix.digx.mobile.android.widgets.ar.textdetector;

import android.content.Context;
import android.util.Log;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.zalrinix.digx.mobile.android.widgets.ar.ICardDetails;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text on camera frames and hands the first 16-digit card number found (spaces between
 * digits allowed) to ICardDetails, until it answers true. Frames and results both arrive on the
 * main thread.
 */
public class TextRecognitionProcessor {

	private static final String TAG = "TextRecProcessor";
	/**
	 * Sixteen digits, each pair separated by any number of spaces, and not part of a longer digit
	 * run: "1234 5678 9012 3456" matches, a 17-digit run does not.
	 */
	private static final Pattern CARD_NUMBER = Pattern.compile("(?<!\\d)\\d(?: *\\d){15}(?!\\d)");
	private final TextRecognizer recognizer;
	private final ICardDetails cardDetails;
	/** A frame is being recognised; frames arriving meanwhile are dropped. */
	private boolean busy;
	/** Set once a card was handled or the processor stopped. */
	private boolean done;

	public TextRecognitionProcessor(Context context, TextRecognizerOptions options,
			ICardDetails cardDetails) {
		this.recognizer = TextRecognition.getClient(options);
		this.cardDetails = cardDetails;
	}

	/** Recognises one NV21 frame of the given size, rotated by rotation degrees. */
	public void processFrame(byte[] data, int width, int height, int rotation) {
		if (busy || done) {
			return;
		}
		// Set before process; the complete listener clears it after either success or failure.
		busy = true;
		recognizer.process(InputImage.fromByteArray(data, width, height, rotation,
				InputImage.IMAGE_FORMAT_NV21))
				.addOnSuccessListener(text -> onText(text))
				.addOnFailureListener(e -> Log.e(TAG, "Text recognition failed", e))
				.addOnCompleteListener(task -> busy = false);
	}

	private void onText(Text text) {
		Matcher m = CARD_NUMBER.matcher(text.getText());
		// done is checked again because a frame can still be in flight when a card is handled or
		// the processor stops. Only the first match in a frame is offered.
		if (!done && m.find() && cardDetails.fetchCardDetails(m.group().replace(" ", ""))) {
			done = true;
		}
	}

	public void stop() {
		// Set before closing, so no new frame reaches the closed recognizer.
		done = true;
		recognizer.close();
	}
}
