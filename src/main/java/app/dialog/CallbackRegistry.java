/*
 * Keeps one shared registry that maps string ids to pending requests, each pairing a request id
 * with a result listener and a dialog adapter. register files a request under the next value of a
 * static counter, and randomString builds random alphanumeric strings from the alphabet field.
 */
package app.dialog;

import java.util.HashMap;

public class CallbackRegistry {
    public static class PendingRequest {
        public String requestId;
        public callback.ResultListener listener;

        public DialogAdapter adapter;
    }

    public HashMap pending = new HashMap();
    public static CallbackRegistry instance;
    public final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public CallbackRegistry() {
    }


    public String randomString() {
        // Length is ceil(3 + 20 * r) for r in [0, 1), so 3 to 23 characters; r = 0.5 gives 13.
        int length = (int)Math.ceil(3 + 20 * Math.random());
        char[] alphabet = this.alphabet.toCharArray();
        int alphabetLength = alphabet.length;
        StringBuffer s = new StringBuffer();

        for(int i=0; i<length; i++)
            s.append(alphabet[(int)(alphabetLength * Math.random())]);
        return s.toString();
    }


    // Stores the request under a new numeric id and returns that id.
    public String register(PendingRequest req) {
        int idx = nextId();
        // The id is the counter as a decimal string, so the first registration gets "1" and a
        // later one never reuses an earlier id.
        String reqId = "" + idx;
        try {
            pending.put(reqId, req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return reqId;
    }

    /**
     * Static, so all instances draw from one sequence that starts at 1 because nextId
     * pre-increments.
     */
    private static int counter = 0;
    public static int nextId() {
        return ++counter;
    }
}
