/*
 * Subclasses supply a binding and a view model. On create the screen is pushed and the loading
 * flag is observed for this screen's lifecycle; on destroy the dialog is dismissed before the
 * screen is removed.
 */
package com.ixnelio.benjaxian.base

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.image.viewmodel.ImageViewModel
import app.log.ActivityStack

/**
 * Keeps every screen on ActivityStack while it lives, and shows a loading dialog while its view
 * model's loadingLiveData is true.
 */
abstract class BaseActivity<VM : ImageViewModel> : AppCompatActivity() {
    private var loadingDialog: AlertDialog? = null

    abstract fun getBinding(): ViewBinding

    /**
     * May return null, and then no loading observer is set. requireViewModel instead throws
     * IllegalStateException on null.
     */
    abstract fun createViewModel(): VM?

    fun requireViewModel(): VM = checkNotNull(createViewModel())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.push(this)
        createViewModel()?.loadingLiveData?.observe(this) { loading: Boolean ->
            if (loading) showLoading("加载中") else hideLoading()
        }
    }

    fun showLoading(message: String) {
        // One dialog per screen, made on first use and not cancelable, so the user can't close it
        // while work runs. Later calls only change its message.
        val dialog = loadingDialog ?: AlertDialog.Builder(this).setCancelable(false).create()
        loadingDialog = dialog
        dialog.setMessage(message)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        // Dismissing first keeps a dialog that is still showing from outliving the screen's
        // window.
        hideLoading()
        ActivityStack.remove(this)
        super.onDestroy()
    }
}
