/*
 * Runs the phone and SMS code login screen. Login starts only when the agreement box is ticked,
 * and a true value on loginSuccess opens MainWebActivity. The send-code button label follows the
 * view model's codeText. onCreate clears the web view cache, shows the permission fragment and
 * turns the two agreement titles in the footer text into coloured links that open web pages.
 */
package com.ixnelio.benjaxian.view.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.viewbinding.ViewBinding
import app.common.core.databinding.LoginBinding
import app.permission.PermissionFragment
import app.login.viewmodel.LoginViewModel
import app.log.Toaster
import com.ixnelio.benjaxian.R
import com.ixnelio.benjaxian.base.BaseActivity
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.main.MainWebActivity
import com.tencent.smtt.sdk.QbSdk

class LoginActivity : BaseActivity<LoginViewModel>() {
    private lateinit var binding: LoginBinding
    /**
     * createViewModel returns this same instance, so the base class and this screen share one view
     * model.
     */
    private val loginViewModel by viewModels<LoginViewModel>()

    companion object {
        @JvmStatic
        fun start(context: Activity) {

            val i = Intent(context, LoginActivity::class.java)
            context.startActivity(i)
            context.finish()
        }
    }

    override fun createViewModel(): LoginViewModel {
        return loginViewModel
    }

    /**
     * Only valid after onCreate has assigned binding.
     */
    override fun getBinding(): ViewBinding {
        return  binding
    }

    /**
     * With the box unticked a toast is shown and no request is sent; otherwise phone and code text
     * go to login as typed.
     */
    private fun onLoginClick(v: View) {
        if (!binding.agreeBox.isChecked) {
            Toaster.showToast("请允许下方的隐私协议")
            return
        }else{
            loginViewModel.login(binding.phoneInput.text.toString(), binding.codeInput.text.toString())
        }
    }


    private fun onCodeTextChanged(codeText: String?) {
        binding.sendCode.text = codeText
    }

    private fun onSmsClick(v: View) {
        loginViewModel.sendCode(binding.phoneInput.text.toString())
    }

    /**
     * A false result does nothing and leaves the user on this screen.
     */
    private fun onLoginResult(b: Boolean) {
        if (b) {
            MainWebActivity.start(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        //清除缓存
        QbSdk.clearAllWebViewCache(this, true)

        binding.loginButton.setOnClickListener { v -> onLoginClick(v) }
        loginViewModel.codeText.observe(this) { codeStr: String? -> onCodeTextChanged(codeStr) }
        binding.sendCode.setOnClickListener { view -> onSmsClick(view) }

        //点击隐私展示协议
        initAgreementText()

        PermissionFragment.showPermissionFragment(this.supportFragmentManager)
        //监听登录结果
        loginViewModel.loginSuccess.observe(this) { b: Boolean -> onLoginResult(b) }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first.
        BaseApp.getInstance().initUM()
    }

    /**
     * Each title gets a click span that opens its page and a colour span. The empty
     * updateDrawState overrides skip the default link colour and underline, so only the colour
     * span shows.
     */
    private fun initAgreementText() {
        val text = binding.agreementText.text
        val ssb = SpannableString(text)
        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                MainWebActivity.start(this@LoginActivity, "https://m.sample-host.example/policyprivacyCopy", false)
            }

            override fun updateDrawState(ds: TextPaint) {
            }
        }
        val serviceSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                MainWebActivity.start(this@LoginActivity, "https://m.sample-host.example/policyserviceCopy", false)
            }

            override fun updateDrawState(ds: TextPaint) {
            }
        }
        // Each span covers six characters, the length of the bracketed title; a title found at
        // index 10 is covered from 10 to 16.
        var index = text.indexOf("《隐私政策》")
        ssb.setSpan(privacySpan, index, index + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.app_style1_color)), index, index + 6,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        index = text.indexOf("《服务协议》")
        ssb.setSpan(serviceSpan, index, index + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.app_style1_color)), index, index + 6,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what delivers taps to the click spans, and the transparent
        // highlight hides the press background.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreementText.highlightColor = Color.TRANSPARENT
        binding.agreementText.text = ssb
    }


}
