package app.sync;

import com.zalbevo.starfish.sync.model.WechatAccessToken;
import com.zalbevo.starfish.sync.model.WechatUserInfo;

import d3.lli1I1_2;

public interface WechatApi {
    @d3.Oo0Oo0_2("/sns/oauth2/refresh_token?grant_type=refresh_token")
    a3.Oo0O0O_2<WechatAccessToken> refreshAccessToken(@lli1I1_2("appid") String appid,
                                               @lli1I1_2("refresh_token") String refresh_token);


    @d3.Oo0Oo0_2("/sns/userinfo")
    a3.Oo0O0O_2<WechatUserInfo> fetchUserInfo(@lli1I1_2("openid") String openId,
                                       @lli1I1_2("access_token") String accessToken);
}
