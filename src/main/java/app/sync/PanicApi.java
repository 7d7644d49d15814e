package app.sync;

import com.zalbevo.starfish.sync.model.Boot;
import com.zalbevo.starfish.sync.model.CheatRequestResult;
import com.zalbevo.starfish.sync.model.Goods;
import com.zalbevo.starfish.sync.model.HttpResult;
import com.zalbevo.starfish.sync.model.LoginInfoWechat;
import com.zalbevo.starfish.sync.model.OrderAlipay;
import com.zalbevo.starfish.sync.model.OrderWepay;

import d3.l1iI1i_2;
import d3.li1i1i_2;
import d3.lil1I1_2;
import d3.lli1I1_2;

import java.util.List;

public interface PanicApi {
    @l1iI1i_2("/api/boot")
    a3.Oo0O0O_2<Boot> fetchBoot();

    @l1iI1i_2("/api/cheat_request/{gameId}")
    a3.Oo0O0O_2<CheatRequestResult> requestCheat(@lil1I1_2("gameId") int gameId);

    @d3.Oo0Oo0_2("/api/goods")
    a3.Oo0O0O_2<List<Goods>> fetchGoods();

    @d3.Oo0Oo0_2("/api/user/login/wechat")
    a3.Oo0O0O_2<LoginInfoWechat> loginWechat(@lli1I1_2("code") String wechatCode);

    @d3.Oo0Oo0_2("/api/upgrade")
    a3.Oo0O0O_2<Boot.Upgrade> fetchUpgrade();

    @d3.Oo0O0O_2("/api/users/me")
    a3.Oo0O0O_2<HttpResult> fetchUser();

    @li1i1i_2("/api/user/bindvip")
    a3.Oo0O0O_2<HttpResult> bindVip();

    @l1iI1i_2("/api/pay/wepay/order")
    @d3.OoOO0O_2
    a3.Oo0O0O_2<OrderWepay> createWepayOrder(@d3.O0o0Oo_2("goods") String goodsId,
                                      @d3.O0o0Oo_2("time_limit") int timeLimit,
                                      @d3.O0o0Oo_2("open_id") String openId,
                                      @d3.O0o0Oo_2("device_id") String deviceId,
                                      @d3.O0o0Oo_2("serial_id") String serialId,
                                      @d3.O0o0Oo_2("android_id") String androidId,
                                      @d3.O0o0Oo_2("install_id") String installId);

    @l1iI1i_2("/api/pay/alipay/order")
    @d3.OoOO0O_2
    a3.Oo0O0O_2<OrderAlipay> createAlipayOrder(@d3.O0o0Oo_2("goods") String goodsId,
                                        @d3.O0o0Oo_2("time_limit") int timeLimit,
                                        @d3.O0o0Oo_2("open_id") String openId,
                                        @d3.O0o0Oo_2("device_id") String deviceId,
                                        @d3.O0o0Oo_2("serial_id") String serialId,
                                        @d3.O0o0Oo_2("android_id") String androidId,
                                        @d3.O0o0Oo_2("install_id") String installId);

}
