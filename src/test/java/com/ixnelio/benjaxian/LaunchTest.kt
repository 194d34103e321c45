/*
 * Launches the splash screen twice, first with no stored token and then with one, and checks which
 * screen each launch starts before it finishes.
 */
package com.ixnelio.benjaxian

import com.ixnelio.benjaxian.view.login.LoginActivity
import com.ixnelio.benjaxian.view.main.MainWebActivity
import com.ixnelio.benjaxian.view.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : AppTest() {
    @Test
    fun splashOpensLoginWithoutTokenAndMainWebWithOne() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { first.isFinishing }
        assertEquals(LoginActivity::class.java.name, startedBy(first))

        // The token is stored only after the first launch, so that launch sees none.
        storeToken("stored-token")
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { second.isFinishing }
        assertEquals(MainWebActivity::class.java.name, startedBy(second))
    }
}
