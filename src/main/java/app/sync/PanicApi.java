package app.sync;

import com.zalbevo.starfish.sync.model.Boot;
import com.zalbevo.starfish.sync.model.CheatRequestResult;
import com.zalbevo.starfish.sync.model.Goods;
import com.zalbevo.starfish.sync.model.HttpResult;
import com.zalbevo.starfish.sync.model.LoginInfoWechat;
import com.zalbevo.starfish.sync.model.OrderAlipay;
import com.zalbevo.starfish.sync.model.OrderWepay;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

/**
 * Built by getPanicApi. Date fields must match yyyy-MM-dd HH:mm:ss, and every request gets ts and
 * the common headers.
 */
public interface PanicApi {
    @POST("/api/boot")
    Call<Boot> fetchBoot();

    @POST("/api/cheat_request/{gameId}")
    Call<CheatRequestResult> requestCheat(@Path("gameId") int gameId);

    @GET("/api/goods")
    Call<List<Goods>> fetchGoods();

    @GET("/api/user/login/wechat")
    Call<LoginInfoWechat> loginWechat(@Query("code") String wechatCode);

    @GET("/api/upgrade")
    Call<Boot.Upgrade> fetchUpgrade();

    @DELETE("/api/users/me")
    Call<HttpResult> fetchUser();

    @PUT("/api/user/bindvip")
    Call<HttpResult> bindVip();

    @POST("/api/pay/wepay/order")
    @FormUrlEncoded
    Call<OrderWepay> createWepayOrder(@Field("goods") String goodsId,
                                      @Field("time_limit") int timeLimit,
                                      @Field("open_id") String openId,
                                      @Field("device_id") String deviceId,
                                      @Field("serial_id") String serialId,
                                      @Field("android_id") String androidId,
                                      @Field("install_id") String installId);

    @POST("/api/pay/alipay/order")
    @FormUrlEncoded
    Call<OrderAlipay> createAlipayOrder(@Field("goods") String goodsId,
                                        @Field("time_limit") int timeLimit,
                                        @Field("open_id") String openId,
                                        @Field("device_id") String deviceId,
                                        @Field("serial_id") String serialId,
                                        @Field("android_id") String androidId,
                                        @Field("install_id") String installId);

}
