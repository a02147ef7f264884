/*
 * Drives LoginActivity under Robolectric against a local HR server, which is started for each test
 * and stopped after it. signInWith fills in the email and password, clicks login and hands back
 * the activity. Each test then pumps the main looper with await until the reply has been handled.
 * A right password must finish the screen, start DashboardActivity and store both tokens; a wrong
 * one must show the server's message and store nothing.
 */
package com.example.employee_hrms

import android.widget.Button
import android.widget.EditText
import com.example.employee_hrms.activities.DashboardActivity
import com.example.employee_hrms.activities.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, with freshly
     * seeded state, on a free port.
     */
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun signInWith(password: String): LoginActivity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etEmail).setText(EMAIL)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        // The click only sends the request, and the reply arrives later through the main looper,
        // so callers must await its effects.
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun seededAccountLandsOnHome() {
        val activity = signInWith(PASSWORD)
        // Finishing is the sign that the success path has run; the dashboard intent is then read
        // from the shadow's queue of started activities.
        await { activity.isFinishing }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertNotNull(TokenManager.getAccessToken(activity))
        assertNotNull(TokenManager.getRefreshToken(activity))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = signInWith("wrong-password")
        // The login route answers 200 with status false and this message, so a toast is the only
        // visible outcome.
        await { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(TokenManager.getAccessToken(activity))
    }
}
