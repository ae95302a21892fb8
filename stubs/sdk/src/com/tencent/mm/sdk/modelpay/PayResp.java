// Stand-in for WeChat pay's result, as the app's wxapi.WXPayEntryActivity receives it.
package com.tencent.mm.sdk.modelpay;

public class PayResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
