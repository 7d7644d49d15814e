package event;

/**
 * Posted sticky when a payment ends (Alipay in PurchaseActivity, WeChat Pay in WXPayEntryActivity).
 */
public class PayResultEvent {
    private final boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
