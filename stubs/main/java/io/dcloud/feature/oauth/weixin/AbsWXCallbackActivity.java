/*
 * Stand-in for the WeChat login callback activity of the uni-app host's WeChat plug-in; the real one
 * comes with the host app. The WeChat app starts the project's wxapi.WXEntryActivity with its reply
 * in the intent extras: this reads the reply, logs and records it, and finishes. Nothing is sent
 * anywhere.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AbsWXCallbackActivity extends Activity {

    private static final String TAG = "WXCallbackStandIn";

    /** Extra keys of the WeChat reply. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";

    /** errCode when the intent carries no reply. */
    public static final int ERR_NO_REPLY = -1;

    /**
     * What the last reply said.
     */
    public static final class Reply {
        public final int errCode;
        public final String errStr;
        public final String code;
        public final String state;

        Reply(int errCode, String errStr, String code, String state) {
            this.errCode = errCode;
            this.errStr = errStr;
            this.code = code;
            this.state = state;
        }
    }

    private static volatile Reply sLastReply;

    /**
     * The reply the last instance read, or null if none yet.
     */
    public static Reply getLastReply() {
        return sLastReply;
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
        Reply reply;
        if (extras == null) {
            reply = new Reply(ERR_NO_REPLY, null, null, null);
        } else {
            reply = new Reply(extras.getInt(EXTRA_ERR_CODE, ERR_NO_REPLY), extras.getString(EXTRA_ERR_STR),
                    extras.getString(EXTRA_AUTH_CODE), extras.getString(EXTRA_AUTH_STATE));
        }
        sLastReply = reply;
        Log.i(TAG, "WeChat login reply: errCode=" + reply.errCode + ", state=" + reply.state);
    }
}
