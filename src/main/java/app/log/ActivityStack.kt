/*
 * Keeps a global stack of open activities so they can be closed together or from the top.
 * Activities push and remove themselves. Logout closes all tracked ones, clears the saved and
 * in-memory token, and opens the login screen.
 */
package app.log

import android.app.Activity
import android.content.Intent
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.login.LoginActivity
import java.util.Stack

object ActivityStack {
    private val activities = Stack<Activity>()

    fun push(activity: Activity) {
        activities.push(activity)
    }

    fun finishAll() {
        // pop each one instead of iterating, since the stack shrinks while looping
        while (activities.isNotEmpty()) {
            activities.pop().finish()
        }
    }

    /**
     * Pops the top even if it is already finishing; on an empty stack, pop throws
     * EmptyStackException.
     */
    fun finishTop() {
        val activity = activities.pop()
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun logout() {
        //退出登录
        finishAll()

        //清除token
        PrefsStore.instance.putString("token", "")
        //清除登录信息
        BaseApp.getInstance().updateToken(null)

        val intent = Intent(BaseApp.getInstance().applicationContext, LoginActivity::class.java)
        // NEW_TASK is needed because the start uses the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApp.getInstance().applicationContext.startActivity(intent)
    }
}
