/*
 * Checks obdxcore Helper's currency and date formatting with fixed inputs, then the amount field
 * that Helper.setAmountTextField prepares: a third decimal is dropped, Enter pads to two decimals,
 * and gaining focus moves the cursor to the end.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: obdxcore Helper's amount and date formats and the two-decimal amount field. */
@RunWith(RobolectricTestRunner.class)
public class AmountFormattingTest {
    @Test
    public void formatsAmountsAndDates() {
        assertEquals("$5,230.50", Helper.formatAmount("USD", 5230.5));
        assertEquals("€880.75", Helper.formatAmount("EUR", 880.75));
        assertEquals("$", Helper.formatCurrency("USD"));
        assertEquals("Dec 01, 2026", Helper.formatDate("2026-12-01T14:22:31"));
        // not a timestamp: the part before "T"
        assertEquals("2026-12-01", Helper.formatDate("2026-12-01"));
    }

    @Test
    public void amountFieldKeepsTwoDecimalsAndPadsOnEnter() {
        EditText field = Helper.setAmountTextField(new EditText(app()));
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        assertFalse(field.isLongClickable());
        field.append("12.34");
        // The third decimal is rejected: the text stays 12.34 and the cursor stays after its fifth
        // character.
        field.append("5");
        assertEquals("12.34", field.getText().toString());
        assertEquals(5, field.getSelectionEnd());

        // Pairs of typed text and the text expected after Enter; an empty field stays empty rather
        // than becoming 0.00.
        String[][] padded = {{"5", "5.00"}, {"5.", "5.00"}, {"5.4", "5.40"}, {"5.45", "5.45"}, {"", ""}};
        for (String[] p : padded) {
            field.setText(p[0]);
            // Both the down and the up event are sent, as in a real key press.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertEquals(p[1], field.getText().toString());
        }

        AmountTextFieldTextWatcher watcher = new AmountTextFieldTextWatcher(field);
        field.setText("7.25");
        field.setSelection(0);
        // Called directly rather than through a real focus change; with the cursor at 0 in 7.25,
        // it moves the selection to the end, index 4.
        watcher.onFocusChange(field, true);
        assertEquals(4, field.getSelectionStart());
    }
}
