/*
 * Checks simple widget providers. The scan-to-pay button of both providers starts SplashActivity,
 * which in turn starts MainActivity loading the scan-qr page of the payments module. The
 * multifunctional widget inflates its own layout. click presses a widget view, runs the looper,
 * and returns the activity intent that the view's PendingIntent started.
 */
package com.zalrinix.digx.mobile.android.widgets;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.loadedUrl;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));

    /** Clicks a view of the widget and returns the activity intent its PendingIntent started. */
    private Intent click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void scanToPayButtonsLeadToScanQrPage() {
        // Both providers are created with the scan_to_pay_widget layout and must lead to the same
        // page.
        for (Class<? extends AppWidgetProvider> provider : java.util.List.of(ScanToPayWidget.class, AllCASAAccountsWidgets.class)) {
            Intent clicked = click(widgets.createWidget(provider, R.layout.scan_to_pay_widget), R.id.scanToPayBtn);
            // The splash is built from the clicked intent; the activity it starts next is handed
            // to mainActivity, and loadedUrl reads the URL its web view loaded.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, clicked).setup().get();
            idle();
            assertEquals("file:///android_asset/www/index.html?homeComponent=scan-qr&homeModule=payments",
                    loadedUrl(mainActivity(shadowOf(splash).getNextStartedActivity())));
        }
    }

    @Test
    public void multifunctionalWidgetAppliesItsLayout() {
        // Finding enableSnapShotBtn and showHideBalanceLinear in the view shows that the
        // multifunctional layout was applied.
        View view = widgets.getViewFor(widgets.createWidget(MultifunctionalWidget.class, R.layout.multi_functional_widget));
        assertNotNull(view.findViewById(R.id.enableSnapShotBtn));
        assertNotNull(view.findViewById(R.id.showHideBalanceLinear));
    }
}
