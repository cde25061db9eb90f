/*
 * Checks the favourite-account home-screen widget against a BankServer. A user registered for
 * account snapshot sees the default account, its balance and the latest transactions, and can hide
 * and show the balance. A user who has not registered gets a prompt that opens the registration
 * page. The PartialUpdates shadow makes partial RemoteViews updates reach the views the test
 * reads, and each widget view is placed in an AppWidgetHostView so that list adapters work. Logins
 * are reset, and the bank is started before and stopped after each test.
 */
package com.zalrinix.digx.mobile.android.widgets;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.bank;
import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.resetLogins;
import static com.zalrinix.digx.mobile.TestSupport.storeSnapshotToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.SplashActivity;
import com.zalrinix.digx.mobile.android.widgets.favacc.FavouriteAccountWidget;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavouriteAccountWidgetTest.PartialUpdates.class)
public class FavouriteAccountWidgetTest {
    /** Robolectric drops partial widget updates; a launcher applies them to the widget it shows. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        /**
         * Reapplies the partial RemoteViews onto the view already shown for that widget, so later
         * lookups through getViewFor see the change.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
    private BankServer bank;
    /**
     * The widget under test; registeredWidgets and notRegisteredPromptsToRegister set it, and both
     * text and shown read from it, so it must be set before either is called.
     */
    private int id;

    @Before
    public void startBank() throws Exception {
        // Logins are reset before the bank starts, so no token from an earlier test is still in
        // place.
        resetLogins();
        bank = bank();
    }

    @After
    public void stopBank() {
        bank.stop();
        resetLogins();
    }

    private String text(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private int shown(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId).getVisibility();
    }

    /** Two widgets of a user who registered for account snapshot, once their data has arrived; id: the second. */
    private void registeredWidgets(String user) throws Exception {
        // The token and the REGISTERED status are both stored before createWidgets, so the
        // widgets' first update already sees a registered user.
        assertTrue(storeSnapshotToken(bank.token(user)));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("account_snapshot_status", "REGISTERED").commit();
        // Two widgets are created and both must load, which shows it is not only a single instance
        // that works.
        int[] ids = widgets.createWidgets(FavouriteAccountWidget.class, R.layout.favourite_acc_widget, 2);
        for (int widget : ids) {
            new AppWidgetHostView(app()).addView(widgets.getViewFor(widget)); // hosted as a launcher does: list adapters need it
        }
        id = ids[1];
        // The data arrives later, so the wait ends only when every widget shows mainLinear; by
        // then the progress bar must be gone.
        await(() -> Arrays.stream(ids).allMatch(w -> widgets.getViewFor(w).findViewById(R.id.mainLinear).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, shown(R.id.progressBar));
    }

    @Test
    public void registeredShowsDefaultAccountLastFiveTransactionsAndTogglesBalance() throws Exception {
        registeredWidgets("ALICE01");
        // The account number is masked to its last four digits: eight x characters followed by
        // 1001, twelve characters in all.
        assertEquals("xxxxxxxx1001", text(R.id.accNoTxtVw));
        assertEquals("USD 5230.5", text(R.id.balance));
        assertEquals(View.GONE, shown(R.id.noRecentTxnNote));
        ListView list = widgets.getViewFor(id).findViewById(R.id.listVw);
        // The list holds the five latest transactions, with the newest at position 0.
        assertEquals(5, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Coffee Corner", ((TextView) newest.findViewById(R.id.txnDescriptionTxtVw)).getText().toString());
        assertEquals("Dec 01, 2026", ((TextView) newest.findViewById(R.id.dateTxtVw)).getText().toString());
        assertEquals("USD 4.8", ((TextView) newest.findViewById(R.id.amountTxtVw)).getText().toString());
        assertEquals("Dr", ((TextView) newest.findViewById(R.id.txnTypeTxtVw)).getText().toString());

        // Each tap on showHideBalanceLinear switches the balance between masked and shown; idle()
        // lets the click's work run before the text is read.
        widgets.getViewFor(id).findViewById(R.id.showHideBalanceLinear).performClick();
        idle();
        assertEquals("USD *******", text(R.id.balance));
        widgets.getViewFor(id).findViewById(R.id.showHideBalanceLinear).performClick();
        idle();
        assertEquals("USD 5230.5", text(R.id.balance));
    }

    /** After a restart the balance is no longer in memory: a tap fetches it again, hidden as asked. */
    @Test
    public void toggleAfterRestartFetchesTheBalanceHidden() throws Exception {
        registeredWidgets("ALICE01");
        // Clearing the static currency removes the balance kept in memory, so the tap must fetch
        // it again; the await covers that round trip, which ends with a masked balance.
        ReflectionHelpers.setStaticField(FavouriteAccountWidget.class, "currency", null);
        widgets.getViewFor(id).findViewById(R.id.showHideBalanceLinear).performClick();
        await(() -> text(R.id.balance).equals("USD *******"));
    }

    @Test
    public void registeredWithoutTransactionsShowsTheNote() throws Exception {
        // This user's account has no transactions, so the note is shown instead.
        registeredWidgets("CAROL03");
        assertEquals(View.VISIBLE, shown(R.id.noRecentTxnNote));
    }

    @Test
    public void notRegisteredPromptsToRegister() {
        // No token or snapshot status is stored, so the widget shows the snapshot prompt and hides
        // mainLinear.
        id = widgets.createWidget(FavouriteAccountWidget.class, R.layout.favourite_acc_widget);
        assertEquals(View.VISIBLE, shown(R.id.snapShotTxt));
        assertEquals(View.GONE, shown(R.id.mainLinear));
        // The enable button opens SplashActivity, with URI_DATA pointing at the registration page
        // in the accounts module.
        widgets.getViewFor(id).findViewById(R.id.enableSnapShotBtn).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("URI_DATA").endsWith("/index.html?homeComponent=account-snapshot-registration&homeModule=accounts"));
    }
}
