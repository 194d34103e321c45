/*
 * Gives process-wide access, through the singleton instance, to the app's private
 * SharedPreferences file named after the package. PrefsInitializer opens the file lazily, under a
 * lock, on first use. It gets the application context from BaseApp and calls back into
 * PrefsStore.instance, so BaseApp must be ready before the first getString or putString.
 */
package app.log

import android.content.Context
import android.content.SharedPreferences

import com.ixnelio.benjaxian.base.BaseApp

import kotlin.LazyThreadSafetyMode

class PrefsStore {

    private val sharedPreferences: SharedPreferences by lazy(mode= LazyThreadSafetyMode.SYNCHRONIZED,initializer = PrefsInitializer.instance)

    class PrefsInitializer private constructor() : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            val context = BaseApp.getInstance().applicationContext
            return PrefsStore.instance.getSharedPrefs(context)
        }

        companion object {
            val instance = PrefsInitializer()
        }
    }

    fun getPreferences(): SharedPreferences {
        return this.sharedPreferences
    }

    fun getSharedPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    companion object {

        val instance = PrefsStore()

    }

    /**
     * Returns null when the key is absent.
     */
    public fun getString(key: String): String? {
        return getPreferences().getString(key, null)
    }

    /**
     * apply() updates memory at once and writes to disk asynchronously.
     */
    public fun putString(key: String, value: String) {
        getPreferences().edit().putString(key, value).apply()
    }


}
