/*
 * Static helpers for the app's screens and configuration: currency and date formatting in the
 * default locale, wiring an amount field to AmountTextFieldTextWatcher, and reading configuration
 * values. Most getters pass straight through to ResourceMapper with no change of their own.
 * getDeviceId reads the platform ANDROID_ID setting instead.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import android.content.Context;
import android.icu.text.NumberFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Currency;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.util.Locale;

public class Helper {
    public static String getLoginControllerName(Context ctx) {
        return ResourceMapper.getLoginController(ctx);
    }

    /**
     * Callback for list item clicks, passing the clicked view and its position.
     */
    public interface RecyclerViewClickListener {
        public void recyclerViewListClicked(View v, int position);
    }

    /**
     * Currency.getInstance takes an ISO 4217 code and throws IllegalArgumentException for unknown
     * codes; the locale sets symbol placement and separators, so 1234.5 with "USD" in an en_US
     * locale gives "$1,234.50".
     */
    public static String formatAmount(String ccy, Double amount) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        formatter.setCurrency(Currency.getInstance(ccy));
        return formatter.format(amount);
    }

    /**
     * Returns only the currency symbol as the default locale shows it, e.g. "USD" gives "$" in
     * en_US.
     */
    public static String formatCurrency(String ccy) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        formatter.setCurrency(Currency.getInstance(ccy));
        return formatter.getCurrency().getSymbol(Locale.getDefault());
    }

    public static String formatDate(String isoDateTime) {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        try {
            return dateFormat.format(isoFormat.parse(isoDateTime));
        } catch (ParseException e) {
            // When parsing fails, the text before the first "T" is returned as is; a string with
            // no "T" comes back whole.
            return isoDateTime.split("T")[0];
        }
    }

    /**
     * Same parsing and fallback as formatDate, so the fallback drops the time part.
     */
    public static String formatDateAndTime(String isoDateTime) {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // "hh" gives 12-hour hours to go with the "a" marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
        try {
            return dateFormat.format(isoFormat.parse(isoDateTime));
        } catch (ParseException e) {
            return isoDateTime.split("T")[0];
        }
    }

    /**
     * One watcher serves as both text listener and key listener, and the same field is returned.
     * Long-click and text selection are switched off, which stops long-press selection of the
     * text. No focus listener is set, so onFocusChange is not used through this path.
     */
    public static EditText setAmountTextField(EditText amountTextField) {
        AmountTextFieldTextWatcher amountTextFieldWatcher = new AmountTextFieldTextWatcher(amountTextField);
        amountTextField.addTextChangedListener(amountTextFieldWatcher);
        amountTextField.setLongClickable(false);
        amountTextField.setTextIsSelectable(false);
        amountTextField.setOnKeyListener(amountTextFieldWatcher);
        return amountTextField;
    }

    /**
     * This and the getters below return ResourceMapper values unchanged; the Prelogin getters read
     * the SNAPSHOT resources and the Postlogin getters the WATCH resources.
     */
    public static String getServerUrl(Context ctx) {
        return ResourceMapper.getServerUrl(ctx);
    }

    public static String getOamUrl(Context ctx) {
        return ResourceMapper.getOamUrl(ctx);
    }

    public static String getOAuthProviderUrl(Context ctx) {
        return ResourceMapper.getOAuthProviderUrl(ctx);
    }

    public static String getLoginScope(Context ctx) {
        return ResourceMapper.getLoginScope(ctx);
    }

    public static String getOfflineScope(Context ctx) {
        return ResourceMapper.getOfflineScope(ctx);
    }

    public static String getXTokenType(Context ctx) {
        return ResourceMapper.getXTokenType(ctx);
    }

    public static String getWatchPostloginClientId(Context ctx) {
        return ResourceMapper.getWatchPostloginClientId(ctx);
    }

    public static String getWatchPostloginDomain(Context ctx) {
        return ResourceMapper.getWatchPostloginDomain(ctx);
    }

    public static String getWatchPreloginClientId(Context ctx) {
        return ResourceMapper.getWatchPreloginClientId(ctx);
    }

    public static String getWatchPreloginDomain(Context ctx) {
        return ResourceMapper.getWatchPreloginDomain(ctx);
    }

    /**
     * ANDROID_ID is scoped to the app signing key and user on Android 8 and later, and changes
     * after a factory reset.
     */
    public static String getDeviceId(Context ctx){
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
