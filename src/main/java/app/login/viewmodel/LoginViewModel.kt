/*
 * Login screen view model: sendCode checks a phone number and then asks the server for a
 * verification code. A successful send starts a countdown that writes its remaining seconds into
 * codeText, and the counting flag blocks resending while it runs. login checks its inputs, stores
 * the returned token and sets loginSuccess.
 */
package app.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.image.viewmodel.ImageViewModel
import app.log.Logger
import app.log.PrefsStore
import app.log.Toaster
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.entry.BaseEntry
import com.ixnelio.benjaxian.entry.GetVerifyCode
import com.ixnelio.benjaxian.entry.LoginEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class LoginViewModel : ImageViewModel() {
    val codeText by lazy {
        MutableLiveData<String>()
    }
    var counting = false
    val loginSuccess by lazy {
        MutableLiveData<Boolean>()
    }

    fun sendCode(phone: String) {
        // Only an input of exactly 11 characters passes; a 10-digit entry shows a toast and sends
        // nothing.
        if (phone.isNullOrEmpty() || phone.length != 11) {
            Toaster.showToast("请输入正确的手机号")
            return
        }

        // Taps made while the countdown runs are ignored.
        if (counting) {
            return
        }
        request({ entry: BaseEntry ->
            Toaster.showToast("验证码发送成功")
            Logger.log("成功")
            // The countdown starts only after a successful send, so a failed send can be retried
            // at once.
            startCountdown()
        }, { errorMessage ->
            Logger.log("失败")
        }) {
            //拉取验证码
            it.sendVerifyCode(GetVerifyCode(phone))
        }

    }

    fun login(account: String, pwd: String) {
        if (account.isEmpty()) {
            Toaster.showToast("请输入手机号")
            return
        }

        if (pwd.isEmpty()) {
            Toaster.showToast("请输入密码")
            return
        }


        // A response without a token shows the failure toast and leaves loginSuccess unchanged.
        request({ it: LoginEntry? ->
            //登陆成功
            it?.data?.token?.let { token ->
                Logger.log("Token:   $token")
                BaseApp.getInstance().updateToken(token)
                PrefsStore.instance.putString("token", token)
                Toaster.showToast("登录成功")
                loginSuccess.value = true
            } ?: Toaster.showToast("登录失败，请重试")
        }, { errorMessage ->

        }) {
            //发起登录请求
            it.login(GetVerifyCode(account, pwd))
        }
    }

    fun startCountdown() {
        viewModelScope.launch {
            (60.downTo(0)).asFlow()
                .onEach {
                    delay(1000)
                    Logger.log("现在的时间:  $it")
                }.onStart {
                    counting = true
                }.onCompletion {
                    // This runs upstream of flowOn on the IO dispatcher, so it must use postValue,
                    // and it also fires on cancellation.
                    codeText.postValue("获取验证码")
                    counting = false
                }.flowOn(Dispatchers.IO)
                .collect {
                    // Collection runs in viewModelScope, so it can set value directly; 60 becomes
                    // "60秒后获取".
                    codeText.value = "$it" + "秒后获取"
                    Logger.log("collect:  $it  current:  ${Thread.currentThread().name}")
                }
        }
    }
}
