package com.zalrinix.digx.mobile.stubs.liveexperience;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the live-experience video service (a video KYC session with an agent), absent
 * here. A session is opened with the LX address, client id and user id and an access token from
 * the bank; it is refused (LIVE_ERROR, no reference) without a token or address, and otherwise
 * ends, on the main looper, with a reference naming the client, user and session and the outcome
 * a run chose with setOutcome (LIVE_VERIFICATION_COMPLETE unless set).
 */
public class LiveExperienceService {

    public static final String DEFAULT_OUTCOME = "LIVE_VERIFICATION_COMPLETE";
    public static final String REFUSED_OUTCOME = "LIVE_ERROR";

    private static volatile String outcome = DEFAULT_OUTCOME;
    private static volatile String lastSessionData;
    private static int sessions;

    /** Receives the end of a session. */
    public interface Listener {
        void onSessionEnded(String reference, String outcome);
    }

    private final String address;
    private final String clientId;
    private final String userId;

    public LiveExperienceService(String address, String clientId, String userId) {
        this.address = address;
        this.clientId = clientId;
        this.userId = userId;
    }

    /** The outcome every later session ends with, e.g. LIVE_VERIFICATION_FAILED or LIVE_VERIFICATION_CANCELED. */
    public static void setOutcome(String value) {
        outcome = value;
    }

    /** The data the last opened session was started with. */
    public static String getLastSessionData() {
        return lastSessionData;
    }

    /**
     * Opens a session at the LX address with the caller's data; the listener hears its end later
     * on the main looper.
     */
    public void startSession(String accessToken, String data, final Listener listener) {
        final boolean refused = accessToken == null || accessToken.trim().isEmpty()
                || address == null || address.trim().isEmpty();
        final String reference;
        synchronized (LiveExperienceService.class) {
            reference = refused ? null : "LX-" + clientId + "-" + userId + "-" + (++sessions);
        }
        if (!refused) {
            lastSessionData = data;
        }
        final String result = refused ? REFUSED_OUTCOME : outcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSessionEnded(reference, result);
            }
        });
    }
}
