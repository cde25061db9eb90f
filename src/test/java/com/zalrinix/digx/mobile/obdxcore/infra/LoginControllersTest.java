/*
 * Runs the same login and service scenarios once for each of four login-controller types, each
 * test against a fresh BankServer from bank(), with logins reset before and after. logIn puts
 * token credentials on the controller and waits for either listener; call sends one GET through
 * process and waits the same way, so every check sees a finished answer. Assertions branch on type
 * where the controllers differ: which token is kept after login, what session survives logout on
 * the server, and how a 401 with no body is mapped.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.bank;
import static com.zalrinix.digx.mobile.TestSupport.resetLogins;
import static com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController.Authentication.NOT_REQUIRED;
import static com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController.Authentication.REQUIRED;
import static org.junit.Assert.assertEquals;

import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J26: each controller's own login chain, nonce/cookie handling and URL building against the bank stand-in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LoginControllersTest {
    private static final String ACCOUNTS = "/digx-dda/v1/demandDeposit";

    /**
     * The {0} pattern names each run after its type string, so a failure shows which controller it
     * came from.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> types() {
        // Each one-element row is one constructor argument; setUp passes the string to
        // LoginControllerFactory.getLoginController.
        return Arrays.asList(new Object[][]{{"NONOAM"}, {"OAUTH"}, {"OAM"}, {"OBDXTOKEN"}});
    }

    private final String type;
    private BankServer bank;
    private AbstractLoginController login;
    /**
     * Written by the refresh callback given as the last OBDXCredentials argument; JUnit builds a
     * new instance per test, so it starts null and stays null unless the callback runs.
     */
    private String refreshed;

    public LoginControllersTest(String type) {
        this.type = type;
    }

    @Before
    public void setUp() throws Exception {
        resetLogins();
        bank = bank();
        login = LoginControllerFactory.getLoginController(type, app());
    }

    @After
    public void tearDown() {
        resetLogins();
        bank.stop();
    }

    private Object logIn(String token) throws InterruptedException {
        login.setCredentials(new OBDXCredentials(OBDXCredentials.CredentialType.TOKEN, OBDXCredentials.AccessType.SNAPSHOT,
                token, "c25hcHNob3Q=", "DEFAULT", "device-1", t -> refreshed = t));
        AtomicReference<Object> answer = new AtomicReference<>();
        // The success listener stores the fixed string "logged in" and the error listener stores
        // its argument, so the caller tells them apart by type; await polls until one of them has
        // fired.
        login.login(app(), () -> answer.set("logged in"), answer::set);
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** One process call; its answer is the JSON or the DigxError. */
    private Object call(String path, AbstractLoginController.Authentication authentication) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        // No body and no last argument; the authentication value decides whether the controller
        // needs a session first, and the ATM lookup below passes NOT_REQUIRED.
        login.process(new OBDXRequestArgs(path, AbstractLoginController.TypeMethod.GET, null, authentication, null), app(),
                answer::set, answer::set);
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void logsInWithTokenCallsServicesAndLogsOut() throws Exception {
        String handoff = bank.token("ALICE01");
        assertEquals("logged in", logIn(handoff));
        assertEquals("OBDX_BU", login.getUserProfile().getUserProfile().getHomeEntity());
        // OAUTH keeps the provider's new refresh token, OBDXTOKEN the server's long-term token
        assertEquals(type.equals("OAUTH") || type.equals("OBDXTOKEN"), !handoff.equals(login.getCredentials().getToken()));
        assertEquals(type.equals("OAUTH") ? login.getCredentials().getToken() : null, refreshed);
        JSONObject accounts = (JSONObject) call(ACCOUNTS, REQUIRED);
        assertEquals(2, accounts.getJSONArray("accounts").length());
        assertEquals("ACC1001", accounts.getJSONArray("accounts").getJSONObject(0).getJSONObject("id").getString("value"));
        JSONObject txns = (JSONObject) call(ACCOUNTS + "/ACC1002/transactions?noOfTransactions=2&searchBy=LNT", REQUIRED);
        assertEquals("Interest", txns.getJSONArray("items").getJSONObject(0).getString("description"));
        assertEquals("Restaurant", txns.getJSONArray("items").getJSONObject(1).getString("description"));
        JSONObject atm = (JSONObject) call("/digx-location/v1/locator/ATM/ATM002", NOT_REQUIRED);
        assertEquals("Union Square ATM", atm.getJSONObject("location").getString("name"));

        login.logout();
        // the local session is dropped; OBDXTOKEN keeps its long-term one on the server, the others end theirs
        await(() -> ReflectionHelpers.getField(login, "jSessionID") == null && bank.sessions() == (type.equals("OBDXTOKEN") ? 1 : 0));
        // the next authenticated call logs in again with the (possibly refreshed) token; OAUTH's provider now sends no new one
        bank.setNewRefreshTokens(false);
        assertEquals(2, ((JSONObject) call(ACCOUNTS, REQUIRED)).getJSONArray("accounts").length());
    }

    @Test
    public void wrongTokenServerErrorAndLostSessionMapToDigxError() throws Exception {
        // An unknown token reaches the error listener, so logIn returns the DigxError, which keeps
        // the SNAPSHOT access type of the credentials.
        DigxError refused = (DigxError) logIn("not-a-token");
        assertEquals("DIGX_ERROR_0005", refused.getErrorCode());
        assertEquals(OBDXCredentials.AccessType.SNAPSHOT, refused.getAccessType());

        logIn(bank.token("ALICE01"));
        // another user's account: the server's error JSON
        DigxError notHeld = (DigxError) call(ACCOUNTS + "/ACC2001/transactions?noOfTransactions=2&searchBy=LNT", REQUIRED);
        assertEquals("DIGX_DDA_0404", notHeld.getErrorCode());
        assertEquals("Account ACC2001 is not held by this user", notHeld.getDisplayMessage());

        // the server restarted and forgot the session: 401 with no body (OAUTH reads it as generic)
        bank.stop();
        // The new server knows nothing of the session the controller still holds, so the next
        // authenticated call is refused.
        bank = bank();
        DigxError lost = (DigxError) call(ACCOUNTS, REQUIRED);
        assertEquals(type.equals("OAUTH") ? "DIGX_ERROR_0000" : "DIGX_ERROR_0005", lost.getErrorCode());
    }
}
