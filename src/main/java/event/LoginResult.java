package event;

/**
 * Posted by WechatLogin when the profile of the signed-in account can't be fetched.
 */
public class LoginResult {
    public final boolean ok;
    public final String msg;

    public LoginResult(boolean ok, String msg) {
        this.ok = ok;
        this.msg = msg;
    }
}
