/*
 * Receives result callbacks from the WX SDK and logs them. onCreate creates the IWXAPI and passes
 * the launching intent to handleIntent, with this activity as the handler, which dispatches to
 * onReq or onResp. onNewIntent does the same for intents sent to an existing instance.
 */
package com.ixnelio.benjaxian.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import app.databinding.WxPayBinding
import app.image.viewmodel.ImageViewModel
import app.log.Logger
import com.ixnelio.benjaxian.base.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : BaseActivity<ImageViewModel>(), IWXAPIEventHandler {
    lateinit var wxApi: IWXAPI

    lateinit var bind: WxPayBinding
    override fun getBinding(): ViewBinding {
        return bind
    }

    /**
     * No view model is used, so the base class gets null.
     */
    override fun createViewModel(): ImageViewModel? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = WxPayBinding.inflate(LayoutInflater.from(this))
        setContentView(bind.root)

        wxApi = WXAPIFactory.createWXAPI(
            this, "wx_app_id_placeholder"
        )
        wxApi.handleIntent(intent, this)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent being handled.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {}
    override fun onResp(resp: BaseResp) {
        Logger.log("微信支付结果： " + resp.errCode)

        // Every result logs its code; only ERR_COMM also logs the error text.
        if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            Logger.log(resp.errStr)
        }
    }
}
