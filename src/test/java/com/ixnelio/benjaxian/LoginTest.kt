/*
 * Drives the login screen against the test server and reads outcomes from toasts, the server's
 * issued codes, the next started activity and the stored token. The tests cover sending a code and
 * its countdown, login validation with a wrong and then a right code, and the links in the
 * agreement text.
 */
package com.ixnelio.benjaxian

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.log.PrefsStore
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.login.LoginActivity
import com.ixnelio.benjaxian.view.main.MainWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    /**
     * Eleven digits; the seven-digit number typed first in the sending test must be refused.
     */
    private val phone = "13800138000"

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginActivity.tap(id: Int) = findViewById<Button>(id).performClick()

    @Test
    fun smsCodeIsCheckedRequestedAndCountedDown() {
        val login = launchFromSplash<LoginActivity>()
        login.type(R.id.phoneInput, "1380013")
        login.tap(R.id.sendCode)
        settle()
        assertEquals("请输入正确的手机号", toast())
        assertEquals(1, ShadowToast.shownToastCount())

        login.type(R.id.phoneInput, phone)
        login.tap(R.id.sendCode)
        waitFor { toast() == "验证码发送成功" }
        val code = server.issuedCode(phone)
        waitFor("the countdown") { login.findViewById<Button>(R.id.sendCode).text == "60秒后获取" }

        // While counting down, the button must neither toast (the count stays at the success
        // toast's 2) nor request a new code.
        login.tap(R.id.sendCode)
        settle()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(code, server.issuedCode(phone))
    }

    @Test
    fun loginNeedsAgreementFieldsAndTheIssuedCode() {
        val login = launchFromSplash<LoginActivity>()
        // Each tap shows the first unmet check, in a fixed order: agreement box, then phone, then
        // code.
        login.tap(R.id.loginButton)
        assertEquals("请允许下方的隐私协议", toast())
        login.findViewById<CheckBox>(R.id.agreeBox).isChecked = true
        login.tap(R.id.loginButton)
        assertEquals("请输入手机号", toast())
        login.type(R.id.phoneInput, phone)
        login.tap(R.id.loginButton)
        assertEquals("请输入密码", toast())

        login.tap(R.id.sendCode)
        waitFor { server.issuedCode(phone) != null }
        val code = server.issuedCode(phone)!!
        // Any six-digit code other than the issued one: 000000, or 111111 when 000000 happens to
        // be the issued code.
        login.type(R.id.codeInput, if (code == "000000") "111111" else "000000")
        login.tap(R.id.loginButton)
        waitFor { toast() == "验证码错误" }
        assertNull(shadowOf(login).nextStartedActivity)

        login.type(R.id.codeInput, code)
        login.tap(R.id.loginButton)
        waitFor { toast() == "登录成功" }
        val token = BaseApp.getInstance().token!!
        // The new token is both held by the app object and saved in preferences under token.
        assertEquals(token, PrefsStore.instance.getString("token"))
        val main = open<MainWebActivity>(shadowOf(login).nextStartedActivity)
        assertEquals("https://m.app-home.example?token=$token", loadedUrl(main))

        assertTrue(launchFromSplash<android.app.Activity>() is MainWebActivity)
    }

    @Test
    fun agreementLinksOpenThePolicyPages() {
        val login = launchFromSplash<LoginActivity>()
        val text = login.findViewById<TextView>(R.id.agreementText)
        // Clicks every ClickableSpan in the order getSpans returns them; each click starts an
        // activity whose IntentURL extra is collected, so the list follows that order.
        val spans = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val urls = spans.map {
            it.onClick(text)
            shadowOf(login).nextStartedActivity.getStringExtra("IntentURL")
        }
        assertEquals(listOf("https://m.sample-host.example/policyprivacyCopy", "https://m.sample-host.example/policyserviceCopy"), urls)
        assertFalse(login.isFinishing)
    }
}
