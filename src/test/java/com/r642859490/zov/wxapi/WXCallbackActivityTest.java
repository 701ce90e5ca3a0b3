/*
 * Checks that each WeChat callback activity, started by Robolectric with a reply intent, finishes
 * itself and keeps the reply's fields in the static last reply or last result of its base class;
 * reply builds the part both intents share and each test adds its own extras on top.
 */
package com.r642859490.zov.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;
import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WeChat app starts the callback activities with its reply (jobs 25-26). */
@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivityTest {

    /** The reply intent as the WeChat app sends it to this package's wxapi activity. */
    private static Intent reply(Class<? extends Activity> target) {
        // An explicit intent to the target activity in the app's own package; command type 1 and
        // error code 0 are defaults, and a later putExtra with the same key replaces them.
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), target.getName())
                .putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0);
    }

    @Test
    public void loginReplyIsTakenAndTheActivityFinishes() {
        Intent intent = reply(WXEntryActivity.class)
                .putExtra("_wxapi_sendauth_resp_token", "auth-code-1")
                .putExtra("_wxapi_sendauth_resp_state", "state-1");
        Activity a = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(a.isFinishing());
        AbsWXCallbackActivity.Reply r = AbsWXCallbackActivity.getLastReply();
        assertEquals(0, r.errCode);
        assertEquals("auth-code-1", r.code);
        assertEquals("state-1", r.state);
    }

    @Test
    public void payReplyIsTakenAsUnpaidAndTheActivityFinishes() {
        // Command type 5 replaces the 1 that reply set, so this intent carries the pay reply.
        Intent intent = reply(WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_payresp_prepayid", "prepay-1");
        Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(a.isFinishing());
        AbsWXPayCallbackActivity.PayResult r = AbsWXPayCallbackActivity.getLastResult();
        assertEquals("prepay-1", r.prepayId);
        // An error code of 0 with a prepay id is still expected to give paid false.
        assertFalse(r.paid);
    }
}
