package com.zalrinix.digx.mobile.android.widgets.ar;

/**
 * Receives a card number read by the camera. Returns true once the card has been handled, after
 * which no more numbers need to be sent.
 */
public interface ICardDetails {
	/**
	 * cardNo is 16 digits with the spaces removed.
	 */
	boolean fetchCardDetails(String cardNo);
}
