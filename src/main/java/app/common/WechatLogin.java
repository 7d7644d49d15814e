/*
 * Keeps the signed-in user's nickname in AppPrefs up to date and offers small account helpers.
 * syncProfile moves to an RxJava IO thread, reads the stored OAuth type, openid and token, and
 * picks either a two-step WeChat HTTP lookup or a Tencent SDK user-info request. A nickname that
 * is found is written back with AppPrefs.setOauthName, and failures are posted as a LoginResult on
 * the default EventBus. The other methods read or write the stored account type and openid, and
 * checkConnection reports a server round trip as a toast.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import com.zalbevo.starfish.sync.model.HttpResult;
import com.zalbevo.starfish.sync.model.WechatAccessToken;
import com.zalbevo.starfish.sync.model.WechatUserInfo;

import event.LoginResult;

import rx.functions.Action1;

import com.tencent.connect.UserInfo;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import rx.Observable;

import rx.schedulers.Schedulers;

import app.sync.ApiClients;
import app.sync.WechatApi;

public abstract class WechatLogin {

    private static class SyncProfileHelper {

        /**
         * Fetch user info from WeChat with user openid and a fetched access token.
         */
        private static void fetchWechatNickname(Context context, String openid, String oauthToken) {
            try {
                WechatApi wechatApi = ApiClients.getWechatApi(context);
                // fetch access token, then nickname
                WechatAccessToken wechatToken = wechatApi.refreshAccessToken("", oauthToken).execute().body();
                if (wechatToken == null || TextUtils.isEmpty(wechatToken.accessToken)) {
                    // error cannot retrieve wechat access token
                    EventBus.getDefault().post(new LoginResult(true, ""));
                } else {
                    // The second request uses the token returned by the first step, not the stored
                    // one, together with the stored openid.
                    WechatUserInfo userInfo = wechatApi.fetchUserInfo(openid, wechatToken.accessToken).execute().body();
                    if (userInfo == null || (TextUtils.isEmpty(userInfo.nikeName))) {
                        // error cannot retrieve wechat user info
                        EventBus.getDefault().post(new LoginResult(true, ""));
                    } else {
                        // update nickname locally
                        AppPrefs.setOauthName(context, userInfo.nikeName);
                    }
                }
            } catch (IOException ie) {
                // Network failures from either request end here and post the same event as the
                // empty-result branches.
                ie.printStackTrace();
                EventBus.getDefault().post(new LoginResult(true, ""));
            }
        }

        /**
         * Fetch user info of the logged in user from the remote server.
         */
        private static void fetchRemoteNickname(Context context, String openid, String oauthToken) {
            // When no expiry value is stored, nothing is fetched and no event is posted, so the
            // caller gets no signal in that case.
            String token = AppPrefs.getOauthExpire(context);
            if (TextUtils.isEmpty(token)) {
                return;
            }
            Tencent builder = Tencent.createInstance("", context);
            builder.setOpenId(openid);
            builder.setAccessToken(oauthToken, token);
            if (!builder.isSessionValid()) {
                EventBus.getDefault().post(new LoginResult(true, ""));
                return;
            }
            new UserInfo(context, builder.getQQToken()).getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object data) {
                    // A completed request is treated as a JSONObject; if the nickname field is
                    // missing, optString returns its default instead of throwing.
                    JSONObject obj = (JSONObject) data;
                    String nickname = obj.optString("nickname");
                    AppPrefs.setOauthName(context, nickname);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError error) {
                    // Error code -10 is dropped without an event. Any other error is posted with
                    // false as the first LoginResult argument, while the other failure paths pass
                    // true.
                    if (-10 == error.errorCode) {
                        return;
                    }
                    String format = String.format(Locale.CHINESE, "", error.errorCode, error.errorMessage, error.errorDetail);
                    EventBus.getDefault().post(new LoginResult(false, format));
                }
            });
        }

        private static void syncNickname(Context context) {
            String openid = AppPrefs.getOauthOpenid(context);
            String type = AppPrefs.getOauthType(context);
            String accessToken = AppPrefs.getOauthToken(context);
            // TextUtils.isEmpty treats null as empty, so a user with no stored credentials returns
            // here before any network work. Types that match neither case below are ignored.
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
                return;
            }
            switch (type) {
                case "WECHAT":
                    fetchWechatNickname(context, openid, accessToken);
                    break;
                case "":
                    fetchRemoteNickname(context, openid, accessToken);
                    break;
                default:
                    break;
            }
        }
    }

    public static void syncProfile(Context context) {
        // Observable.just emits the context once on an IO scheduler thread, so the blocking
        // lookups run off the caller's thread and syncProfile returns at once.
        Observable.just(context).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            public void call(Object it) {
                SyncProfileHelper.syncNickname((Context) it);
            }
        });
    }

    /**
     * Stores the login mode; null is stored as NORMAL.
     */
    public static void setLoginMode(Context context, String loginMode) {
        String accountType = AppPrefs.getAccountType(context);
        // The comparison runs before the null substitution. A null argument with a null stored
        // type writes nothing, while a null argument with NORMAL stored writes NORMAL again.
        if (TextUtils.equals(loginMode, accountType)) {
            return;
        }
        if (loginMode == null) {
            loginMode = "NORMAL";
        }
        AppPrefs.setAccountType(context, loginMode);
    }

    public static boolean isWechatBound(Context context) {
        TextUtils.equals("NORMAL", AppPrefs.getAccountType(context));
        return false;
    }

    public static boolean isLoginRequired(Context context) {
        boolean nonNormalAccount = !TextUtils.equals("NORMAL", AppPrefs.getAccountType(context));
        return true;
    }

    public static boolean hasAccountName(Context context) {
        return !TextUtils.isEmpty(AppPrefs.getOauthOpenid(context));
    }

    public static void checkConnection(final Activity activity) {
        // enqueue runs the request asynchronously, so this returns at once and the outcome appears
        // later through one of the two callbacks.
        ApiClients.getPanicApi(activity).fetchUser().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult body = (HttpResult) response.body();
                // A null body, such as from an error response, counts as failure just like an
                // unsuccessful result; only a successful result shows the short toast.
                if (body == null || true != body.success) {
                    Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
