/*
 * Exposes methods that page JavaScript can call. Saved images and share data go to the host
 * through JsCallback, and logout and back actions go to ActivityStack. These calls arrive on the
 * WebView's JavaScript thread.
 */
package com.ixnelio.benjaxian.webview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.JavascriptInterface
import app.log.ActivityStack
import app.log.Logger
import app.log.Toaster
import com.ixnelio.benjaxian.entry.ShareJSEntry
import com.google.gson.Gson

class JSMethod(context: Activity, var callback: JsCallback?=null) {
    interface JsCallback {
        fun onPhotoSaved(bitmap: Bitmap)
        fun onShare(shareJSEntry: ShareJSEntry?)

    }

    @JavascriptInterface
    fun savePhoto(imgBase64: String?) {
        // The failure toast also shows when callback is null, because callback?. then makes the
        // let block yield null, so the elvis branch runs.
        imgBase64?.let {
            // Decodes the part after the first comma, which drops a data-URI header; input without
            // a comma throws.
            val bytes = Base64.decode(it.split(",")[1], Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

            callback?.onPhotoSaved(bitmap)
        } ?: let {
            Toaster.showToast("图片下载失败请重新保存")
        }
    }

    @JavascriptInterface
    fun wxShare(json: String?) {
        json?.let {
            Logger.log("分享：  $it")
            val shareJSEntry = Gson().fromJson(it, ShareJSEntry::class.java)

            callback?.onShare(shareJSEntry)
        }
    }

    @JavascriptInterface
    fun loginOut() {
        ActivityStack.logout()
    }

    @JavascriptInterface
    fun finishBack() {
        ActivityStack.finishTop()
    }

    @JavascriptInterface
    fun changeStatusBarWhite(isWhite: Boolean) {
        Logger.log("changeStatusBarWhite  $isWhite")
    }
}
