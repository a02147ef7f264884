/*
 * Checks that the dashboard's quick-action buttons and bottom bar start the right screens; the
 * dashboard is built without signing in or a server.
 */
package com.example.employee_hrms

import android.widget.Button
import android.widget.LinearLayout
import com.example.employee_hrms.activities.DashboardActivity
import com.example.employee_hrms.activities.SettingsActivity
import com.example.employee_hrms.activities.TicketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun homeButtonsAndBottomBarOpenTheirScreens() {
        val home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val buttons = home.findViewById<LinearLayout>(R.id.quickActionsContainer)
        // Ten buttons sit in the container, and the Tickets button is found by its text, not by
        // its position.
        assertEquals(10, buttons.childCount)

        (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }
            .first { it.text == "Tickets" }.performClick()
        // nextStartedActivity removes the intent it returns, so each check sees only what the
        // click just before it started.
        assertEquals(TicketActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        home.findViewById<android.view.View>(R.id.navSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        home.findViewById<android.view.View>(R.id.navHome).performClick()
        // Home is the current screen, so tapping it starts nothing.
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
