/*
 * Shows a short toast through BaseApp's application context, so callers need no Context.
 */
package app.log

import android.widget.Toast

import com.ixnelio.benjaxian.base.BaseApp

class Toaster {

    companion object {

        public fun showToast(msg: String) {
            Toast.makeText(BaseApp.getInstance().applicationContext, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
