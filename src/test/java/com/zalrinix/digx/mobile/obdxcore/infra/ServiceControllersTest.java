/*
 * Drives the four service controllers the widgets use (accounts, own-account transfers, pending
 * approvals and the ATM/branch locator) against a fresh BankServer, each running on the login
 * controller whose name Helper.getLoginControllerName returns. setUp gives that controller a token
 * for ALICE01 before any call. answer turns a callback pair into a blocking call: both listeners
 * write one AtomicReference, and the test casts the result to the DTO it expects or to DigxError.
 * Checks join fields into strings or sort rows into TreeMaps so that one assertion covers a whole
 * record. The last test calls the Volley error mapping directly, with no server involved.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.bank;
import static com.zalrinix.digx.mobile.TestSupport.resetLogins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals.TransactionAssemblerFactory;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.DebitCardDetailsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.Transaction;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.atmbranchlocator.ATMBranchLocatorDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.CountDTOList;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.PendingTransactionsDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers.ATMBranchLocatorController;
import com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers.AccountsController;
import com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers.OATTransferController;
import com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers.PendingApprovalsController;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLPeerUnverifiedException;

/** J27-J30 through the service controllers on the login controller the SERVER_TYPE setting names, as the widgets use them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceControllersTest {
    /**
     * Reassigned inside tests that simulate a restart, so tearDown stops whichever server is
     * current.
     */
    private BankServer bank;

    @Before
    public void setUp() throws Exception {
        resetLogins();
        bank = bank();
        // The token is a fresh handoff for ALICE01, the second and third strings are empty, and
        // the refresh callback ignores what it receives.
        LoginControllerFactory.getLoginController(Helper.getLoginControllerName(app()), app()).setCredentials(new OBDXCredentials(
                OBDXCredentials.CredentialType.TOKEN, OBDXCredentials.AccessType.SNAPSHOT, bank.token("ALICE01"), "", "", "device-1", t -> {
        }));
    }

    @After
    public void tearDown() {
        resetLogins();
        bank.stop();
    }

    /**
     * Lets a test write one lambda that forwards a controller call to the shared listeners; send
     * may throw, so JSONObject.put, which throws the checked JSONException, can run inside it
     * without a try block.
     */
    private interface Call {
        void send(AbstractLoginController.ResponseListener<Object> ok, AbstractLoginController.ErrorListener err) throws Exception;
    }

    /** Runs one controller call and returns its answer: the DTO (or value) or the DigxError. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Call call) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both method references fit because each listener takes one argument; the runtime type of
        // whatever arrives tells success from failure.
        call.send(answer::set, answer::set);
        await(() -> answer.get() != null);
        // Unchecked cast: a wrong expected type fails with ClassCastException at the caller's
        // assignment, for example when a DigxError arrives where a DTO was expected.
        return (T) answer.get();
    }

    @Test
    public void accountsTransactionsAndCards() throws Exception {
        AccountsController accounts = new AccountsController(app());
        // The service listener is typed to its DTO, so r is handed on to the Object listener
        // unchanged.
        AccountsResponseDTO all = answer((ok, err) -> accounts.allDDAccounts(r -> ok.onResponseReceived(r), err));
        assertEquals(2, all.getAccounts().size());
        AccountsResponseDTO.Account first = all.getAccounts().get(0);
        // Joins id value, masked display value, default flag, currency and amount; the amount
        // prints as the raw double 5230.5, not as a formatted amount.
        assertEquals("ACC1001 xxxxxxxx1001 true USD 5230.5", first.getId().getValue() + " " + first.getId().getDisplayValue() + " "
                + first.getDefaultAccount() + " " + first.getCurrentBalance().getCurrency() + " " + first.getCurrentBalance().getAmount());
        assertEquals("false", all.getAccounts().get(1).getDefaultAccount());

        // Asks for 3 rows and forwards only the items list; the expected dates run from newest to
        // oldest.
        List<Transaction> last = answer((ok, err) -> accounts.lastNTransactions("ACC1001", 3, r -> ok.onResponseReceived(r.getItems()), err));
        List<String> rows = new ArrayList<>();
        for (Transaction t : last) {
            rows.add(t.getDescription() + " " + t.getTransactionType() + " " + t.getAmountInAccountCurrency().getAmount() + " " + t.getTransactionDate());
        }
        assertEquals("[Coffee Corner D 4.8 2026-12-01T14:22:31, Rent December D 1150.0 2026-11-28T10:00:00, "
                + "Refund Online Store C 39.99 2026-11-21T20:11:09]", rows.toString());

        List<DebitCardDetailsResponseDTO.DebitCard> cards = answer((ok, err) -> accounts.getDebitCardDetails(
                r -> ok.onResponseReceived(r.getDebitCardDetails()), err));
        DebitCardDetailsResponseDTO.DebitCard card = cards.get(0);
        assertEquals("1 xxxxxxxxxxxx3801 ACC1001 USD", cards.size() + " " + card.getCardNo().getDisplayValue() + " "
                + card.getAccountId().getValue() + " " + card.getCurrencyCode());

        // the server restarted and forgot the session: its 401 reaches the caller
        bank.stop();
        bank = bank();
        // Same call as the first one, now ending in the error listener with the DigxError the 401
        // maps to.
        DigxError lost = answer((ok, err) -> accounts.allDDAccounts(r -> ok.onResponseReceived(r), err));
        assertEquals("DIGX_ERROR_0005", lost.getErrorCode());
    }

    @Test
    public void ownAccountTransferIsRecordedWithItsReference() throws Exception {
        OATTransferController oat = new OATTransferController(app());
        AccountsResponseDTO accounts = answer((ok, err) -> oat.allOATAccounts(r -> ok.onResponseReceived(r), err));
        // The first and second listed accounts become debit and credit, ACC1001 and ACC1002 as the
        // recorded transfer shows.
        String from = accounts.getAccounts().get(0).getId().getValue(), to = accounts.getAccounts().get(1).getId().getValue();
        JSONObject transfer = new JSONObject().put("debitAccountId", new JSONObject().put("value", from))
                .put("creditAccountId", new JSONObject().put("value", to))
                .put("amount", new JSONObject().put("currency", "USD").put("amount", 230.5));
        // The success listener receives the reference string the server assigned to the transfer.
        String ref = answer((ok, err) -> oat.initiateTransaction(transfer, r -> ok.onResponseReceived(r), err));
        assertEquals("OAT000001", ref);
        // The regex drops everything from the date value to the end of the string, so the
        // comparison does not depend on the current time.
        assertEquals("[{\"reference\":\"OAT000001\",\"debitAccountId\":\"ACC1001\",\"creditAccountId\":\"ACC1002\",\"currency\":\"USD\","
                + "\"amount\":230.5,\"date\":", bank.transfers().toString().replaceAll("\"date\":.*", "\"date\":"));
        // Worked balances: ACC1001 ends at 5000.0 after 230.5 left it (it held 5230.5, as the
        // first test shows), and ACC1002 ends at 1430.5, so it held 1200.0.
        assertEquals(5000.0, bank.balance("ACC1001"), 0);
        assertEquals(1430.5, bank.balance("ACC1002"), 0);

        // more than the debit account holds: the server's validation error
        DigxError refused = answer((ok, err) -> oat.initiateTransaction(transfer.put("debitAccountId", to).put("creditAccountId", from)
                        .put("amount", new JSONObject().put("currency", "USD").put("amount", 9999)), r -> ok.onResponseReceived(r), err));
        // The request reused transfer, changed in place: put swapped debit and credit and set
        // 9999, so ACC1002 was asked to pay far more than its 1430.5.
        assertEquals("DIGX_PY_0001: Insufficient balance in account ACC1002", refused.getErrorCode() + ": " + refused.getDisplayMessage());
        // Still one record, so the refused transfer was not stored.
        assertEquals(1, bank.transfers().size());

        JSONObject date = answer((ok, err) -> oat.getCurrentDate(r -> ok.onResponseReceived(r), err));
        // The expected value is built from the test machine's current date with a midnight time.
        assertEquals(LocalDate.now() + "T00:00:00", date.getString("currentDate"));
    }

    @Test
    public void approvalsListCountApproveRejectAndAssemble() throws Exception {
        PendingApprovalsController approvals = new PendingApprovalsController(app());
        CountDTOList counts = answer((ok, err) -> approvals.allPendingApprovalsType(r -> ok.onResponseReceived(r), err));
        Map<String, Integer> byType = new TreeMap<>();
        Map<String, String> details = new TreeMap<>();
        // For each type in the count list, the test fetches that type's pending list and renders
        // each item with the assembler its discriminator selects.
        for (CountDTOList.CountDTO c : counts.getCountDTOList()) {
            byType.put(c.getTransactionType(), c.getCount());
            PendingTransactionsDTO list = answer((ok, err) -> approvals.allPendingApprovals(c.getTransactionType(), r -> ok.onResponseReceived(r), err));
            for (TransactionDTO t : list.getItems()) {
                Map<String, List<String>> rows = TransactionAssemblerFactory.getAssembler(t.getDiscriminator()).assemble(t);
                // Date and Initiated By rows are removed so that the expected string need not
                // carry them.
                rows.remove("Date");
                rows.remove("Initiated By");
                // Copying into a TreeMap sorts the row labels alphabetically, which gives the
                // fixed order the expected string uses.
                details.put(t.getTransactionId(), new TreeMap<>(rows).toString());
            }
        }
        // Parcel round trip of an otherwise empty TransactionDTO: writeToParcel followed by
        // CREATOR must carry the errors list across.
        TransactionDTO withErrors = new TransactionDTO();
        withErrors.setErrors(new ArrayList<>(List.of("DIGX_APPROVAL_0400")));
        Parcel parcel = Parcel.obtain();
        withErrors.writeToParcel(parcel, 0);
        // Rewinds the read position; without it createFromParcel would start reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        assertEquals("[DIGX_APPROVAL_0400]", TransactionDTO.CREATOR.createFromParcel(parcel).getErrors().toString());
        // Seven types with one pending item each, except PAYMENTS with two, matching TXN5001 and
        // TXN5002 in the details below.
        assertEquals("{ACCOUNT_FINANCIAL=1, ACCOUNT_NON_FINANCIAL=1, BULK_FILE=1, BULK_RECORD=1, PARTY_MAINTENANCE=1, PAYEE_BILLER=1, PAYMENTS=2}",
                byType.toString());
        assertEquals("{TXN5001={Amount=[$250.00], Description=[Domestic Transfer], From Account=[xxxxxxxx1001], "
                + "Payee Account Details=[xxxxxxxx7731, Nora Lind], Reference No=[TXN5001]}, "
                + "TXN5002={Amount=[$90.00], Description=[Own Account Transfer], From Account=[xxxxxxxx1002], "
                + "Payee Account Details=[xxxxxxxx1001, Everyday Savings], Reference No=[TXN5002]}, "
                + "TXN5003={Account Details=[xxxxxxxx1002], Amount=[$1,000.00], Description=[Term Deposit Opening], Reference No=[TXN5003]}, "
                + "TXN5004={Account Details=[xxxxxxxx1001], Description=[Cheque Book Request], Reference No=[TXN5004]}, "
                + "TXN5005={Category=[Utilities], Payee Type=[BILLER], Payee/Biller Name=[City Water], Reference No=[TXN5005]}, "
                + "TXN5006={Amount=[$4,200.00], Description=[December payroll], File Name=[payroll_dec.csv], Reference No=[TXN5006], "
                + "Transaction Type=[INTERNAL]}, "
                + "TXN5007={Amount=[$1,400.00], Debit Account No=[xxxxxxxx1001], Payee Account Details=[xxxxxxxx4410], "
                + "Record Reference No=[REC0001], Transaction Type=[INTERNAL]}, "
                + "TXN5008={Description=[Change of registered address], Reference No=[TXN5008]}}", details.toString());

        // The answers are ignored; answer only waits for either listener, and the server's status
        // table is checked afterwards instead.
        answer((ok, err) -> approvals.initiateApproval("TXN5001", r -> ok.onResponseReceived(r), err));
        answer((ok, err) -> approvals.initiateReject("TXN5002", r -> ok.onResponseReceived(r), err));
        assertEquals("APPROVED REJECTED PENDING", bank.approvalStatus("TXN5001") + " " + bank.approvalStatus("TXN5002") + " "
                + bank.approvalStatus("TXN5003"));
        PendingTransactionsDTO payments = answer((ok, err) -> approvals.allPendingApprovals("PAYMENTS", r -> ok.onResponseReceived(r), err));
        // Both PAYMENTS items are now decided, so the list is empty: approved and rejected
        // transactions leave the pending list.
        assertEquals(0, payments.getItems().size());

        // Rejecting an already approved transaction is refused, and the status stays APPROVED.
        DigxError again = answer((ok, err) -> approvals.initiateReject("TXN5001", r -> ok.onResponseReceived(r), err));
        assertEquals("DIGX_APPROVAL_0400: Transaction TXN5001 is already APPROVED", again.getErrorCode() + ": " + again.getDisplayMessage());
        assertEquals("APPROVED", bank.approvalStatus("TXN5001"));
    }

    @Test
    public void nearbyAtmsAndBranchesAndDetail() throws Exception {
        ATMBranchLocatorController locator = new ATMBranchLocatorController(app());
        // Latitude and longitude go as strings and the radius as the double 1.0; the expected
        // result holds only ATM001 and BR001.
        ATMBranchLocatorDTO near = answer((ok, err) -> locator.allATMsAndBranches("40.7058", "-74.0095", 1.0, r -> ok.onResponseReceived(r), err));
        List<String> found = new ArrayList<>();
        for (ATMBranchLocatorDTO.Location l : near.getLocations()) {
            found.add(l.getType() + " " + l.getId() + " " + l.getName());
        }
        assertEquals("[ATM ATM001 Broad Street ATM, BRANCH BR001 Financial District Branch]", found.toString());

        // The detail listener receives a wrapper DTO, and only its location is forwarded.
        ATMBranchLocatorDTO.Location midtown = answer((ok, err) -> locator.atmOrBranchDetail("BRANCH", "BR002",
                r -> ok.onResponseReceived(r.getLocation()), err));
        assertEquals("Midtown Branch, 500 Fifth Avenue, New York, NY 10110", midtown.getName() + ", " + midtown.getAddress());

        // Type and id disagree: BR001 is a branch but is asked for as an ATM, so the server
        // answers not found.
        DigxError unknown = answer((ok, err) -> locator.atmOrBranchDetail("ATM", "BR001", r -> ok.onResponseReceived(r), err));
        assertEquals("DIGX_LOC_0404: No ATM with id BR001", unknown.getErrorCode() + ": " + unknown.getDisplayMessage());
    }

    /** A network timeout takes the requests' fixed 90 s policy, and the JVM's HttpsURLConnection never asks the pinning
     *  verifier about a matching host: both reach the controller as these Volley errors, mapped here. */
    @Test
    public void timeoutAndPinFailureMapToDigxError() {
        // NONOAM is chosen explicitly and cast to the Volley base class so its getDigxError can be
        // called without a request.
        AbstractVolleyLoginController login = (AbstractVolleyLoginController) LoginControllerFactory.getLoginController("NONOAM", app());
        assertEquals("DIGX_ERROR_0001", login.getDigxError(new TimeoutError(), app()).getErrorCode());
        // The SSLPeerUnverifiedException sits two causes deep inside the VolleyError, and it must
        // still map to DIGX_ERROR_0004.
        VolleyError pin = new VolleyError(new RuntimeException(new SSLPeerUnverifiedException("Certificate pinning failure")));
        DigxError pinning = login.getDigxError(pin, app());
        assertEquals("DIGX_ERROR_0004", pinning.getErrorCode());
        assertEquals("The server certificate could not be verified.", pinning.getDisplayMessage());
        // Unlike the login refusals, this DigxError carries no access type.
        assertNull(pinning.getAccessType());
    }
}
