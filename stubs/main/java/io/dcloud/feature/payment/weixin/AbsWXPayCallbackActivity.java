/*
 * Stand-in for the WeChat pay callback activity of the uni-app host's WeChat plug-in; the real one
 * comes with the host app. Billing stand-in: it reads the reply the WeChat app put in the intent,
 * logs it and records the payment as NOT paid, whatever the reply says (no payment can be made or
 * checked here), then finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AbsWXPayCallbackActivity extends Activity {

    private static final String TAG = "WXPayCallbackStandIn";

    /** Extra keys of the WeChat reply. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
    public static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

    /** errCode when the intent carries no reply. */
    public static final int ERR_NO_REPLY = -1;

    /**
     * The recorded outcome. paid is always false.
     */
    public static final class PayResult {
        /** errCode as the reply gave it (informational only). */
        public final int replyErrCode;
        public final String prepayId;
        public final String extData;
        public final boolean paid = false;

        PayResult(int replyErrCode, String prepayId, String extData) {
            this.replyErrCode = replyErrCode;
            this.prepayId = prepayId;
            this.extData = extData;
        }
    }

    private static volatile PayResult sLastResult;

    /**
     * The outcome the last instance recorded, or null if none yet.
     */
    public static PayResult getLastResult() {
        return sLastResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleReply(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleReply(intent);
        finish();
    }

    private void handleReply(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        int errCode = extras == null ? ERR_NO_REPLY : extras.getInt(EXTRA_ERR_CODE, ERR_NO_REPLY);
        String prepayId = extras == null ? null : extras.getString(EXTRA_PREPAY_ID);
        String extData = extras == null ? null : extras.getString(EXTRA_EXT_DATA);
        PayResult result = new PayResult(errCode, prepayId, extData);
        sLastResult = result;
        Log.i(TAG, "WeChat pay reply errCode=" + errCode + ", prepayId=" + prepayId + " -> unpaid");
    }
}
