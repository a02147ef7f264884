/*
 * Home screen that adds one button per entry of screens at creation, then wires the shared bottom
 * bar. Each button starts its activity without finishing home.
 */
package com.example.employee_hrms.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.example.employee_hrms.R

/**
 * Home: one button per screen of the app.
 */
class DashboardActivity : BaseActivity() {

    /**
     * The order here is the order of the buttons, because they are appended to the container one
     * at a time. A new screen needs only a new pair here to get a button.
     */
    private val screens = listOf(
        "Attendance" to AttendanceActivity::class.java,
        "Leave" to LeaveActivity::class.java,
        "Leave History" to LeaveHistoryActivity::class.java,
        "Tasks" to TaskActivity::class.java,
        "Tickets" to TicketActivity::class.java,
        "Assets" to AssetsActivity::class.java,
        "Salary" to SalaryActivity::class.java,
        "Expense History" to ExpensesHistoryActivity::class.java,
        "Reimbursement History" to ReimbursementHistory::class.java,
        "Settings" to SettingsActivity::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val container = findViewById<LinearLayout>(R.id.quickActionsContainer)
        screens.forEach { (label, screen) ->
            container.addView(Button(this).apply {
                text = label
                setOnClickListener {
                    startActivity(Intent(this@DashboardActivity, screen))
                }
            })
        }
        // This must run after setContentView, because setupBottomNav finds the footer items in the
        // layout just set. The Home item does nothing on this screen.
        setupBottomNav()
    }
}
