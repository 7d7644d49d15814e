/*
 * Mutable record of one bridge call, with action, params and callbackId coming in, and replies
 * built as messages named "callback"; ResultCode holds the numeric codes, with PARAM_ERROR and
 * FAILURE public.
 */
package app.jsbridge;

import org.json.JSONObject;

public final class BridgeMessage {
    public String name;
    public String action;
    public JSONObject params;
    public String data;
    public String callbackId;
    private boolean finished = false;

    public BridgeMessage(final String name) {
        this.name = name;
    }

    /**
     * Result code of javascript bridge
     */
    public abstract static class ResultCode {
        public final static int PARAM_ERROR = 3;
        public final static int FAILURE = 4;

        private final static int[] CODES = {1, 2, PARAM_ERROR, FAILURE, 5};

        protected ResultCode() {
        }
    }

}
