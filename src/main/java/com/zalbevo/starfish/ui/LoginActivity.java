/*
 * Shows a login screen that offers QQ and WeChat sign-in, stores the resulting OAuth credentials
 * in AppPrefs, and closes once they are saved. QQ login runs through the Tencent SDK, whose result
 * comes back through onActivityResult into QqLoginListener. WeChat login sends an auth request,
 * receives a code in a WechatAuthEvent on the EventBus, and then exchanges that code with the
 * server in loginWithWechatCode. Both paths end in setState, which drives the progress view and,
 * on SUCCESS, starts syncing and finishes.
 */
package com.zalbevo.starfish.ui;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.sync.model.LoginInfoWechat;

import event.WechatAuthEvent;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.common.WechatLogin;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import app.sync.ApiClients;
import app.sync.SyncScheduler;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Created once in onCreate and shared by tencent.login and onActivityResult, so the login call
     * and the forwarded result both report to the same listener.
     */
    private QqLoginListener qqListener;

    @BindView(R.id.ll_verify_progress)
    LinearLayout mVerifyView;

    @BindView(R.id.tv_login_tip)
    AppCompatTextView mLoginTip;

    @OnClick({R.id.btn_login_wechat, R.id.btn_login_qq})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_qq:
                loginWithQq();
                break;
            case R.id.btn_login_wechat:
                startWechatAuth();
                break;
            default:
                break;
        }
    }

    /**
     * A new Tencent instance is made for each attempt; the login result is not returned here but
     * arrives through onActivityResult.
     */
    private void loginWithQq() {
        Tencent tencent = Tencent.createInstance("", getApplicationContext());
        tencent.login(this, "get_simple_userinfo", qqListener);
    }

    private void loginWithWechatCode(String wechatCode) {
        setState(LoginState.VERIFYING);
        // The progress view is shown before the network call, and each failure branch below
        // returns to NORMAL so the user can try again.
        ApiClients.getPanicApi(this).loginWechat(wechatCode).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                Toast.makeText(LoginActivity.this, "", Toast.LENGTH_LONG).show();
                setState(LoginState.NORMAL);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LoginInfoWechat loginInfo = (LoginInfoWechat) response.body();
                // A missing body, which Retrofit gives for an unsuccessful HTTP status, is treated
                // the same as a network failure.
                if (loginInfo == null) {
                    Toast.makeText(LoginActivity.this, "", Toast.LENGTH_LONG).show();
                    setState(LoginState.NORMAL);
                    return;
                }
                AppPrefs.setOauthType(LoginActivity.this, "WECHAT");
                AppPrefs.setOauthOpenid(LoginActivity.this, loginInfo.openId);
                // The WeChat path stores the refresh token in the same token slot where the QQ
                // path stores its access token.
                AppPrefs.setOauthToken(LoginActivity.this, loginInfo.refreshToken);
                setState(LoginState.SUCCESS);
            }
        });
    }

    private void startWechatAuth() {
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "");
        api.registerApp("");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "";
        // Only sends the request; the code that loginWithWechatCode uses comes from a
        // WechatAuthEvent handled in onMessageEvent, not from this call.
        api.sendReq(req);
    }

    private static enum LoginState {
        NORMAL,
        VERIFYING,
        SUCCESS
    }

    /**
     * Starts null, so the first setState(NORMAL) from onCreate still passes the equality check and
     * hides the progress view.
     */
    private LoginState state;
    private void setState(LoginState state) {
        // Repeating the current state is ignored, so a state's side effects never run twice in a
        // row, for example starting a second sync.
        if (this.state == state) return;
        this.state = state;
        switch (state) {
            case NORMAL:
                mVerifyView.setVisibility(View.INVISIBLE);
                break;
            case VERIFYING:
                mVerifyView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                SyncScheduler.startBootSync(getApplicationContext());
                WechatLogin.syncProfile(getApplicationContext());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        qqListener = new QqLoginListener();

        setState(LoginState.NORMAL);

        mLoginTip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLoginTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarfishUtils.openHelp(LoginActivity.this);
            }
        });

        // With the reactive_auth extra, the screen reruns whichever login type was last stored,
        // without waiting for a button tap; an unrecognised type leaves the screen idle.
        if (getIntent().getBooleanExtra("reactive_auth", false)) {
            switch (AppPrefs.getOauthType(this)) {
                case "QQ":
                    loginWithQq();
                    break;
                case "WECHAT":
                    startWechatAuth();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * As a sticky subscriber, registering in onStart delivers the last posted WechatAuthEvent even
     * if it was posted while this activity was stopped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WechatAuthEvent event) {
        // Removing the sticky event stops the same code from being delivered again at the next
        // onStart and sent to the server twice.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.errCode == 0 && !TextUtils.isEmpty(event.code)) {
            loginWithWechatCode(event.code);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject resp = (JSONObject)o;
            // A nonzero return code means failure: a toast reports it and nothing is stored, so
            // the screen stays as it was.
            int ret = resp.optInt("", 0);
            if (ret != 0) {
                String info = String.format(Locale.CHINESE, "", ret);
                Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
                return;
            }
            AppPrefs.setOauthType(LoginActivity.this, "QQ");
            AppPrefs.setOauthOpenid(LoginActivity.this, resp.optString("openid"));
            AppPrefs.setOauthToken(LoginActivity.this, resp.optString("access_token"));
            AppPrefs.setOauthExpire(LoginActivity.this, resp.optString("expires_in"));

            setState(LoginState.SUCCESS);
        }

        @Override
        public void onError(UiError uiError) {
            // Errors and cancellation only report the outcome; they store nothing and leave the
            // state unchanged.
            String info = String.format(Locale.CHINESE, "",
                    uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
            Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel() called");
        }
    }
}
