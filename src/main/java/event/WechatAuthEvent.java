package event;

/**
 * Posted sticky by WXEntryActivity with the WeChat sign-in answer; read by LoginActivity.
 */
public class WechatAuthEvent {
    public int errCode;
    public String code;

    public WechatAuthEvent(int errCode, String code) {
        this.errCode = errCode;
        this.code = code;
    }
}
