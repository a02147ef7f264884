package com.example.employee_hrms.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.employee_hrms.R

/**
 * Shared behaviour of the signed-in screens: the bottom bar of layout_footer and pull to refresh.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Home, Leave and Settings open their screens. The item of the screen already shown does
     * nothing.
     */
    fun setupBottomNav() {
        navigate(R.id.navHome, DashboardActivity::class.java)
        navigate(R.id.navLeave, LeaveActivity::class.java)
        navigate(R.id.navSettings, SettingsActivity::class.java)
    }

    private fun navigate(id: Int, screen: Class<out Activity>) {
        findViewById<View>(id)?.setOnClickListener {
            if (javaClass != screen) startActivity(Intent(this, screen))
        }
    }

    /**
     * Pulling R.id.swipeRefresh reloads the screen: the activity is created again and loads its
     * data anew.
     */
    fun enableGlobalRefresh() {
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) ?: return
        swipeRefresh.setOnRefreshListener {
            swipeRefresh.isRefreshing = false
            recreate()
        }
    }
}
