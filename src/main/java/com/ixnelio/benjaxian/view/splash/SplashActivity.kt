/*
 * A splash screen that asks its view model whether login is needed, then opens either the login
 * screen or the main web screen. onCreate inflates the layout, subscribes to the navigation
 * LiveData and then starts the check. The observer turns the Boolean it receives into the next
 * activity.
 */
package com.ixnelio.benjaxian.view.splash

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.viewbinding.ViewBinding
import app.databinding.SplashBinding
import app.splash.viewmodel.SplashViewModel
import com.ixnelio.benjaxian.base.BaseActivity
import com.ixnelio.benjaxian.view.login.LoginActivity
import com.ixnelio.benjaxian.view.main.MainWebActivity

/** 启动页 */
class SplashActivity : BaseActivity<SplashViewModel>() {
    val viewModel by viewModels<SplashViewModel>()
    /**
     * Assigned in onCreate; getBinding throws if the base class reads it any earlier.
     */
    lateinit var bind: SplashBinding

    override fun getBinding(): ViewBinding {
        return bind
    }

    override fun createViewModel(): SplashViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = SplashBinding.inflate(LayoutInflater.from(this))
        setContentView(bind.root)
        viewModel.navigateLiveData.observe(
            this
        ) { needLogin: Boolean ->
            navigateAfterSplash(
                this@SplashActivity,
                needLogin
            )
        }
        viewModel.checkLogin()
    }

    private fun navigateAfterSplash(activity: SplashActivity, needLogin: Boolean) {
        // True opens LoginActivity and false opens MainWebActivity; this activity is not finished
        // here.
        if (needLogin) LoginActivity.start(activity) else MainWebActivity.start(activity)
    }
}
