package app.sync;

import com.zalbevo.starfish.sync.model.WechatAccessToken;
import com.zalbevo.starfish.sync.model.WechatUserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WechatApi {
    /**
     * grant_type is fixed in the path. Retrofit appends appid and refresh_token after it as
     * further query parameters.
     */
    @GET("/sns/oauth2/refresh_token?grant_type=refresh_token")
    Call<WechatAccessToken> refreshAccessToken(@Query("appid") String appid,
                                               @Query("refresh_token") String refresh_token);


    @GET("/sns/userinfo")
    Call<WechatUserInfo> fetchUserInfo(@Query("openid") String openId,
                                       @Query("access_token") String accessToken);
}
