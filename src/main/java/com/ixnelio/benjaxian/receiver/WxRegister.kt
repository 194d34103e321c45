/*
 * Registers the app ID with the WeChat SDK whenever any broadcast arrives; the intent's contents
 * are never read.
 */
package com.ixnelio.benjaxian.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxRegister : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val appId = "YOUR_WECHAT_APP_ID"
        // A new API object is created on each broadcast, and the same ID is passed to registerApp.
        val api = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
    }
}
