/*
 * Checks the WeChat entry points through the SDK's own log lines: the payment entry activity must
 * pass both its starting intent and a later new intent to the SDK, and the refresh broadcast must
 * reach WxRegister, which registers the app id.
 */
package com.ixnelio.benjaxian

import android.content.Intent
import android.os.Bundle
import com.ixnelio.benjaxian.receiver.WxRegister
import com.ixnelio.benjaxian.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class WeChatHooksTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Counts log lines under the SDK's tag that start with the given prefix.
     */
    private fun sdkLogs(prefix: String) = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { it.msg.startsWith(prefix) }

    /** WeChat's answer to a payment, sent to WXPayEntryActivity the way WeChat sends it. */
    private fun payResult(errCode: Int): Intent {
        val bundle = Bundle()
        PayResp().apply { this.errCode = errCode; errStr = "支付失败" }.toBundle(bundle)
        // The SDK's own sender starts the activity; the shadow application records that intent,
        // which is taken back below.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            this.bundle = bundle
        })
        // WeChat marks its messages with its token key
        return shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
    }

    @Test
    fun payEntryHandsEachResultIntentToTheSdk() {
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java, payResult(-1)).setup()
        assertEquals(1, sdkLogs("handleIntent, cmd = 5"))
        // A second result through onNewIntent must also reach the SDK, raising the count to 2.
        pay.newIntent(payResult(0))
        assertEquals(2, sdkLogs("handleIntent, cmd = 5"))
    }

    @Test
    fun refreshBroadcastRegistersTheAppWithWeChat() {
        val refresh = Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        // The receiver is registered for the refresh action, so the broadcast below reaches it.
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).any { it is WxRegister })
        app.sendBroadcast(refresh)
        waitFor { true }
        // without WeChat installed the SDK refuses the registration: that answer is the host's
        assertEquals(1, sdkLogs("<init>, appId = YOUR_WECHAT_APP_ID"))
        assertEquals(1, sdkLogs("register app failed for wechat app signature check failed"))
    }
}
