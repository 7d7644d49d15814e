// Stand-in for the WeChat open SDK's WXAPIFactory. There is no WeChat app here: a request is not delivered (sendReq
// answers false) and no answer ever comes, unless a test sets nextResp first. Then sendReq starts the app's entry
// activity by name, as WeChat does (<package>.wxapi.WXEntryActivity, or WXPayEntryActivity for a PayReq), and that
// activity's handleIntent hands it nextResp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    /** Set by a test only: the answer WeChat gives to the next request. */
    public static com.tencent.mm.opensdk.modelbase.BaseResp nextResp;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (nextResp == null) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName()
                        + (req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Unlike the real SDK, the intent is not read: nextResp is the answer, and it is
                // handed over once.
                com.tencent.mm.opensdk.modelbase.BaseResp resp = nextResp;
                nextResp = null;
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
