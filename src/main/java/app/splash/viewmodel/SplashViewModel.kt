package app.splash.viewmodel

import androidx.lifecycle.MutableLiveData
import app.image.viewmodel.ImageViewModel
import app.log.PrefsStore

class SplashViewModel : ImageViewModel() {
    /** True when the user has to log in, false when a token is stored. */
    val navigateLiveData by lazy { MutableLiveData<Boolean>() }

    fun checkLogin() {
        navigateLiveData.postValue(PrefsStore.instance.getString("token").isNullOrEmpty())
    }
}
