/*
 * Checks that the app's launch intent opens the sign-in screen, and that tapping sign-in with a
 * password but no email flags the email field and leaves the screen idle.
 */
package com.example.employee_hrms

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import org.robolectric.RuntimeEnvironment
import com.example.employee_hrms.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensSignInAndEmptyEmailIsFlagged() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        // The activity is built from the launch intent itself. No server is started, so the checks
        // below also show that validation stops before any request: the progress bar stays hidden
        // and the button stays enabled.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        val email = activity.findViewById<EditText>(R.id.etEmail)
        activity.findViewById<EditText>(R.id.etPassword).setText("secret")
        activity.findViewById<Button>(R.id.btnLogin).performClick()

        assertEquals("Enter email", email.error)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertTrue(activity.findViewById<Button>(R.id.btnLogin).isEnabled)
    }
}
