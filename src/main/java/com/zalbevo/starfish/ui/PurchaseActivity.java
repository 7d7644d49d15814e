/*
 * Runs a purchase sheet: it loads goods from the server into a radio group, creates an Alipay or
 * WeChat Pay order for the checked goods, hands that order to the matching payment SDK and reacts
 * to the outcome. All UI changes go through setState, a small state machine whose entry actions
 * show the progress bar, toggle the buttons, show a toast or finish the activity. Network and SDK
 * callbacks hold the activity only by WeakReference and drop their result if it is gone. The
 * Alipay outcome comes back as a sticky PayResultEvent, which onMessageEvent consumes while the
 * activity is registered between onStart and onStop.
 */
package com.zalbevo.starfish.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.sync.model.Goods;
import com.zalbevo.starfish.sync.model.OrderAlipay;
import com.zalbevo.starfish.sync.model.OrderWepay;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.common.WechatLogin;
import event.PayResultEvent;
import app.sync.ApiClients;

import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PurchaseActivity extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @BindView(R.id.tv_agreement)
  TextView mTvAgreement;

  @BindView(R.id.pg_bar)
  ProgressBar mProgressBar;

  @BindView(R.id.rg_goods)
  RadioGroup mGoodsContainer;

  @BindView(R.id.btn_purchase_wepay)
  View mBtnPurchaseWepay;

  @BindView(R.id.btn_purchase_alipay)
  View mBtnPurchaseAlipay;

  private PurchaseState state;

  /**
   * Entry actions run only when the state actually changes, so setting the same state twice does
   * nothing. CREATE_ORDER_FAILED and PAY_FAILED chain into NORMAL by a recursive call, so the
   * field ends as NORMAL rather than as the failure state.
   */
  private void setState(PurchaseState newState) {
    if (newState == state) {
      return;
    }

    state = newState;
    switch (state) {
      case NORMAL: {
        mProgressBar.setVisibility(View.GONE);
        mBtnPurchaseWepay.setEnabled(true);
        mBtnPurchaseAlipay.setEnabled(true);

        break;
      }
      // Both buttons are disabled before the request, so no order can be started without a checked
      // goods. GoodsCallback then moves the state to NORMAL or GET_GOODS_FAILED.
      case GET_GOODS: {
        mProgressBar.setVisibility(View.VISIBLE);
        mBtnPurchaseWepay.setEnabled(false);
        mBtnPurchaseAlipay.setEnabled(false);

        // The weak reference lets the activity be collected if it is destroyed while the request
        // is still in flight.
        final WeakReference<PurchaseActivity> activityRef = new WeakReference<>(this);
        ApiClients.getPanicApi(this)
            .fetchGoods()
            .enqueue(new GoodsCallback(activityRef));
        break;
      }
      // The sheet cannot work without goods, so this failure closes it instead of returning to
      // NORMAL.
      case GET_GOODS_FAILED: {
        Toast.makeText(this, "获取商品列表失败，请稍后重试", Toast.LENGTH_LONG).show();
        finish();

        break;
      }
      // This state only blocks the UI; onClick sends the order request right after this call.
      case CREATE_ORDER: {
        mProgressBar.setVisibility(View.VISIBLE);
        mBtnPurchaseWepay.setEnabled(false);
        mBtnPurchaseAlipay.setEnabled(false);

        break;
      }
      case CREATE_ORDER_FAILED: {
        Toast.makeText(this, "创建订单失败，请重新尝试", Toast.LENGTH_LONG).show();
        setState(PurchaseState.NORMAL);

        break;
      }
      // The progress bar is hidden 300 ms later while the payment SDK takes over. The buttons stay
      // disabled until a later state re-enables them.
      case PAY: {
        mProgressBar.postDelayed(new Runnable() {
          @Override
          public void run() {
            mProgressBar.setVisibility(View.GONE);
          }
        }, 300);

        break;
      }
      case PAY_FAILED: {
        Toast.makeText(this, "支付失败，请重新尝试", Toast.LENGTH_LONG).show();
        setState(PurchaseState.NORMAL);

        break;
      }
      // The chain uses the application context, so it does not hold this activity, which finishes
      // at once. After 1.5 s the account type is stored, and 5 s after that syncBoot runs. An
      // IOException there is only printed.
      case PAY_SUCCESS: {
        Observable.just(getApplicationContext())
            .subscribeOn(Schedulers.io())
            .delay(1500, TimeUnit.MILLISECONDS)
            .map(new Func1<Context, Context>() {
              @Override
              public Context call(Context context) {
                AppPrefs.setAccountType(context, "VIP1");
                return context;
              }
            })
            .delay(5, TimeUnit.SECONDS)
            .subscribe(new Action1<Context>() {
              @Override
              public void call(Context context) {
                try {
                  ApiClients.syncBoot(context);
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            });

        Toast.makeText(this, "支付成功，感谢购买", Toast.LENGTH_LONG).show();
        finish();

        break;
      }
    }
  }

  /**
   * Builds the agreement line from a plain prefix followed by a clickable span. LinkMovementMethod
   * is what lets the span receive taps.
   */
  private void setupAgreement() {
    ClickableSpan agreementSpan = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        StarfishUtils.openAgreement(PurchaseActivity.this);
      }
    };

    SpannableString agreement = new SpannableString("用户协议");
    // The span covers the whole second string, from 0 to its length, with no flags.
    agreement.setSpan(agreementSpan, 0, agreement.length(), 0);

    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
    spannableBuilder.append("购买视为您已同意");
    spannableBuilder.append(agreement);

    mTvAgreement.setText(spannableBuilder);
    mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Bottom gravity places the activity's window at the bottom of the screen.
    getWindow().setGravity(Gravity.BOTTOM);
    setContentView(R.layout.activity_purchase);
    ButterKnife.bind(this);

    // The state is set directly, not through setState, so NORMAL's entry actions are skipped.
    // Because it is no longer null, the next call still counts as a change and runs GET_GOODS.
    state = PurchaseState.NORMAL;

    setupAgreement();
    setState(PurchaseState.GET_GOODS);
  }

  /**
   * Fills the radio group from the goods list. Retrofit on Android delivers enqueue callbacks on
   * the main thread, so views can be touched here.
   */
  private static class GoodsCallback implements retrofit2.Callback<List<Goods>> {
    private WeakReference<PurchaseActivity> activityRef;

    GoodsCallback(WeakReference<PurchaseActivity> activityRef) {
      this.activityRef = activityRef;
    }

    @Override
    public void onFailure(retrofit2.Call<List<Goods>> call, Throwable t) {
      PurchaseActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      activity.setState(PurchaseState.GET_GOODS_FAILED);
    }

    @Override
    public void onResponse(retrofit2.Call<List<Goods>> call, Response<List<Goods>> response) {
      PurchaseActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      List<Goods> goodsList = response.body();
      // A null body, as Retrofit returns for an error status, and an empty list both count as
      // failure.
      if (goodsList == null || goodsList.size() == 0) {
        activity.setState(PurchaseState.GET_GOODS_FAILED);
        return;
      }

      // select the second last position as default
      int pos = Math.max(0, goodsList.size() - 2);

      // Clears any earlier buttons so that a repeated fetch does not duplicate the entries.
      activity.mGoodsContainer.removeAllViews();

      int i = 0;
      for (Goods goods : goodsList) {
        RadioButton rb = new RadioButton(activity);
        rb.setText(String.format("%s %s元", goods.desc, goods.price));
        // The Goods object is carried on the tag so onClick can read it back from the checked
        // button.
        rb.setTag(goods);
        // Each button needs a unique id, because the RadioGroup tracks its checked button by id
        // and onClick looks the button up again by that id.
        rb.setId(StarfishUtils.generateViewId());
        rb.setTextColor(0xFF0081D3);
        // Button tint needs API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          rb.setButtonTintList(ColorStateList.valueOf(0xFF0081D3));
        }

        activity.mGoodsContainer.addView(rb);

        // A flagged goods overrides the default position, and if several are flagged the last one
        // wins. Example: with 4 goods and none flagged, pos is max(0, 4 - 2) = 2, so the third
        // button is checked.
        if (goods._default) {
          pos = i;
        }

        i += 1;
      }

      ((RadioButton) activity.mGoodsContainer.getChildAt(pos))
          .setChecked(true);

      // The buttons are re-enabled only after a goods is checked, so onClick can always find a
      // checked button.
      activity.setState(PurchaseState.NORMAL);
    }
  }

  /**
   * GET_GOODS_FAILED and PAY_SUCCESS close the sheet. CREATE_ORDER_FAILED and PAY_FAILED fall back
   * to NORMAL.
   */
  public enum PurchaseState {
    NORMAL,
    GET_GOODS,
    GET_GOODS_FAILED,
    CREATE_ORDER,
    CREATE_ORDER_FAILED,
    PAY,
    PAY_FAILED,
    PAY_SUCCESS
  }

  /**
   * The view binder attaches this to both purchase buttons, and the view id picks the payment
   * channel. Both channels send the same goods fields and device identifiers.
   */
  @OnClick
  void onClick(View view) {
    int checkedRadioButtonId = mGoodsContainer.getCheckedRadioButtonId();
    RadioButton radioButton = (RadioButton) mGoodsContainer.findViewById(checkedRadioButtonId);
    Goods goods = (Goods) radioButton.getTag();

    // The buttons are disabled at once, so a second tap cannot start a second order while this one
    // is pending.
    setState(PurchaseState.CREATE_ORDER);

    switch (view.getId()) {
      case R.id.btn_purchase_alipay: {
        ApiClients.getPanicApi(getApplicationContext())
            .createAlipayOrder(goods.goods, goods.timeLimit, StarfishUtils.getCompositeId(this),
            StarfishUtils.getDeviceId(this), StarfishUtils.getSerial(), StarfishUtils.getAndroidId(this),
            StarfishUtils.getInstallId(this))
            .enqueue(new AlipayCallback(new WeakReference<PurchaseActivity>(this)));

        break;
      }
      case R.id.btn_purchase_wepay: {
        ApiClients.getPanicApi(getApplicationContext())
            .createWepayOrder(goods.goods, goods.timeLimit, StarfishUtils.getCompositeId(this),
            StarfishUtils.getDeviceId(this), StarfishUtils.getSerial(), StarfishUtils.getAndroidId(this),
            StarfishUtils.getInstallId(this))
            .enqueue(new WepayCallback(new WeakReference<PurchaseActivity>(this)));

        break;
      }
    }
  }

  /**
   * Turns the created WeChat order into a PayReq and sends it through the WeChat SDK from an io
   * thread.
   */
  private static class WepayCallback implements retrofit2.Callback<OrderWepay> {
    private WeakReference<PurchaseActivity> activityRef;

    WepayCallback(WeakReference<PurchaseActivity> activityRef) {
      this.activityRef = activityRef;
    }

    @Override
    public void onFailure(retrofit2.Call<OrderWepay> call, Throwable t) {
      PurchaseActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      activity.setState(PurchaseState.CREATE_ORDER_FAILED);
    }

    @Override
    public void onResponse(retrofit2.Call<OrderWepay> call, Response<OrderWepay> response) {
      PurchaseActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      final OrderWepay order = response.body();
      if (order == null) {
        activity.setState(PurchaseState.CREATE_ORDER_FAILED);
        return;
      }

      // PAY is set on the main thread before the SDK work starts, so the progress bar hides
      // shortly afterwards.
      activity.setState(PurchaseState.PAY);

      Observable.just(order)
          .subscribeOn(Schedulers.io())
          .subscribe(new Action1<OrderWepay>() {
            @Override
            public void call(OrderWepay order) {
              // The activity is looked up again because it may be gone by the time the io thread
              // runs.
              PurchaseActivity activity = activityRef.get();
              if (activity == null) {
                return;
              }

              IWXAPI mIwxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
              mIwxApi.registerApp("YOUR_WECHAT_APP_ID");
              PayReq request = new PayReq();
              request.appId = order.appId;
              request.partnerId = order.partnerId;
              request.prepayId = order.prepayId;
              request.packageValue = order.packageValue;
              request.nonceStr = order.nonceStr;
              request.timeStamp = order.timeStamp;
              request.sign = order.sign;

              mIwxApi.sendReq(request);
            }
          });
    }
  }

  /**
   * Same flow as WepayCallback, but here payV2 runs on an io thread and its result map is read as
   * soon as it returns.
   */
  private static class AlipayCallback implements retrofit2.Callback<OrderAlipay> {
    private WeakReference<PurchaseActivity> activityRef;

    AlipayCallback(WeakReference<PurchaseActivity> activityRef) {
      this.activityRef = activityRef;
    }

    @Override
    public void onFailure(retrofit2.Call<OrderAlipay> call, Throwable t) {
      PurchaseActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      activity.setState(PurchaseState.CREATE_ORDER_FAILED);
    }

    @Override
    public void onResponse(retrofit2.Call<OrderAlipay> call, Response<OrderAlipay> response) {
      PurchaseActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      final OrderAlipay order = response.body();
      if (order == null) {
        activity.setState(PurchaseState.CREATE_ORDER_FAILED);
        return;
      }

      activity.setState(PurchaseState.PAY);

      Observable.just(order)
          .subscribeOn(Schedulers.io())
          .subscribe(new Action1<OrderAlipay>() {
            @Override
            public void call(OrderAlipay order) {
              PurchaseActivity activity = activityRef.get();
              if (activity == null) {
                return;
              }

              PayTask task = new PayTask(activity);
              Map<String, String> result = task.payV2(order.order_params, true);

              // Only a resultStatus of "9000" counts as success. A null map or any other status
              // posts a failure.
              boolean success = (result != null) && TextUtils.equals("9000", result.get("resultStatus"));
              // The event is posted sticky so it is still delivered if the activity is stopped and
              // unregistered when payment returns. It arrives on the next register.
              EventBus.getDefault().postSticky(new PayResultEvent(success));
            }
          });
    }
  }

  /**
   * Runs on the main thread. Removing the sticky event first stops it from being replayed to a
   * later registration, such as the next opening of this sheet.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onMessageEvent(PayResultEvent event) {
    // remove the sticky event
    EventBus.getDefault().removeStickyEvent(event);

    setState(event.isSuccess() ? PurchaseState.PAY_SUCCESS : PurchaseState.PAY_FAILED);
  }

  /**
   * Every preference change triggers this check, whatever the key. If WechatLogin.isLoginRequired
   * is true, the sheet shows a toast and closes.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if (WechatLogin.isLoginRequired(this)) {
      Toast.makeText(this, "您已经是VIP用户，无须再次购买", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Listeners exist only while the activity is started. A pay result that arrives while it is
    // stopped waits as a sticky event, but a preference change made then is not seen.
    AppPrefs.registerPrefsListener(this, this);
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    AppPrefs.unregisterPrefsListener(this, this);
    EventBus.getDefault().unregister(this);
  }
}
