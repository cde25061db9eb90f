/*
 * Keeps an amount field to at most two digits after the decimal point while typing and pads it to
 * two decimals when Enter is pressed. afterTextChanged trims a third cents digit, onKey appends
 * zeros on Enter, and onFocusChange moves the cursor to the end. All three act on the single
 * EditText given to the constructor. Helper.setAmountTextField registers it as text watcher and
 * key listener but not as focus listener.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class AmountTextFieldTextWatcher implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    EditText amountTextField;

    public AmountTextFieldTextWatcher(EditText amountTextField) {
        this.amountTextField = amountTextField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String amount = s.toString();
        // split drops trailing empty strings, so "12." gives one part and is skipped; only text
        // with digits after the dot reaches the trim.
        if (amount.contains(".") && amount.split("\\.").length > 1) {
            String dollars = amount.split("\\.")[0];
            String cents = amount.split("\\.")[1];
            // Only exactly three cents digits trigger the trim, which drops the last one: typing
            // "1.259" becomes "1.25".
            if (cents.length() == 3) {
                String newCents = cents.substring(0, cents.length() - 1);
                String amountStr = dollars + "." + newCents;
                // The watcher is detached around setText so the rewrite does not re-enter
                // afterTextChanged; the cursor is then put back at the end.
                amountTextField.removeTextChangedListener(this);
                amountTextField.setText(amountStr);
                amountTextField.addTextChangedListener(this);
                amountTextField.setSelection(amountStr.length());
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            amountTextField.setSelection(amountTextField.length());
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        String amountStr = ((EditText) view).getText().toString();
        // Enter on non-empty text pads to two decimals: "5" becomes "5.00", "5." becomes "5.00",
        // "5.2" becomes "5.20". Returning false lets the view still handle the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !amountStr.isEmpty()) {
            if (!amountStr.contains(".")) {
                amountTextField.append(".00");
            } else if (amountStr.endsWith(".")) {
                amountTextField.append("00");
            } else if (amountStr.contains(".") && amountStr.split("\\.")[1].length() == 1) {
                amountTextField.append("0");
            }
        }
        return false;
    }
}
