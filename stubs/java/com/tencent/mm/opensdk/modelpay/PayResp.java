// Stand-in for the WeChat open SDK's PayResp (WeChat Pay answer; errCode 0 = paid).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
