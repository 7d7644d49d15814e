/*
 * Picks the payment gateway address: a fixed sandbox URL when the environment checker reports
 * sandbox, otherwise PayConfig.gatewayUrl, whether or not a context is given.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;

import config.PayConfig;
import core.EnvironmentChecker;

public abstract class GatewayUrl {

	public static String getGatewayUrl(Context ctx) {
		String gateWayUrl = "";

		if (EnvironmentChecker.isSandbox()) {
			return "https://mobilegw.alipaydev.com/mgw.htm";
		} else {
			if (ctx == null) {
				return PayConfig.gatewayUrl;
			}
			gateWayUrl = PayConfig.gatewayUrl;

			if (TextUtils.isEmpty(gateWayUrl)) {
				gateWayUrl = PayConfig.gatewayUrl;
			}
		}
		return gateWayUrl;
	}

}
