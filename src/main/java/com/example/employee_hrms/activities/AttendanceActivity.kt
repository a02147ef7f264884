/*
 * Shows one month of attendance as a calendar grid with a count for each status, loaded through
 * AttendanceViewModel for the month and year held in currentMonth and currentYear. onCreate binds
 * the views, then subscribes to the view model's LiveData, then requests the current month. Each
 * attendanceData emission redraws the counts, the month title and the grid. The grid is a run of
 * empty cells for the month's start offset, then one tagged cell per day, then empty cells padding
 * it to 42. Tapping a status card dims the days whose tag differs, and a delayed task rebuilds the
 * grid two seconds later.
 */
package com.example.employee_hrms.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.example.employee_hrms.R
import com.example.employee_hrms.models.AttendanceData
import com.example.employee_hrms.models.CalendarDay
import com.example.employee_hrms.models.Statistics
import com.example.employee_hrms.viewmodel.AttendanceViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AttendanceActivity : BaseActivity() {
    private lateinit var viewModel: AttendanceViewModel
    private lateinit var calendarGrid: GridLayout
    private lateinit var txtMonthYear: TextView
    private lateinit var txtPresentCount: TextView
    private lateinit var txtAbsentCount: TextView
    private lateinit var txtPaidLeaveCount: TextView
    private lateinit var txtHalfDayCount: TextView
    private lateinit var txtHolidayCount: TextView
    private lateinit var txtWeekOffCount: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var scrollView: ScrollView

    /**
     * Calendar.MONTH is zero-based, so 1 is added to give the 1–12 month that loadAttendance
     * sends; January reads as 0 and is stored as 1.
     */
    private var currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    private var currentYear = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * initViews has to run before setupObservers, because the observers write to the lateinit
     * views and would throw if LiveData already held a value when they attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)

        initViews()
        viewModel = ViewModelProvider(this).get(AttendanceViewModel::class.java)
        setupObservers()
        setupClickListeners()
        loadAttendance()
        enableGlobalRefresh()
        setupBottomNav()
    }

    private fun initViews() {
        calendarGrid = findViewById(R.id.calendarGrid)
        txtMonthYear = findViewById(R.id.txtMonthYear)
        txtPresentCount = findViewById(R.id.txtPresentCount)
        txtAbsentCount = findViewById(R.id.txtAbsentCount)
        progressBar = findViewById(R.id.progressBar)
        scrollView = findViewById(R.id.scrollView)

        txtPaidLeaveCount = findViewById<TextView>(R.id.txtPaidLeaveCount)
        txtHalfDayCount = findViewById<TextView>(R.id.txtHalfDayCount)
        txtHolidayCount = findViewById<TextView>(R.id.txtHolidayCount)
        txtWeekOffCount = findViewById<TextView>(R.id.txtWeekOffCount)
    }

    private fun setupObservers() {
        // The progress bar and the scroll view switch visibility together, so only one of them
        // shows at a time.
        viewModel.isLoading.observe(this) { isLoading ->
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            scrollView.visibility = if (isLoading) View.GONE else View.VISIBLE
        }

        // A null emission is ignored, so the previous month's grid and counts stay on screen.
        viewModel.attendanceData.observe(this) { data ->
            data?.let {
                updateStatistics(it.statistics)
                updateCalendar(it)
                txtMonthYear.text = it.month_name
            }
        }

        viewModel.error.observe(this) { errorMsg ->
            errorMsg?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            }
        }

        // A day set by the view model opens the same dialog that a tap on a day cell opens
        // directly.
        viewModel.selectedDayDetails.observe(this) { day ->
            day?.let { showAttendanceDetailsDialog(it) }
        }
    }

    private fun setupClickListeners() {
        // Stepping back from month 1 wraps to month 12 of the year before, so month 1 of a year
        // becomes month 12 of the previous year.
        findViewById<ImageButton>(R.id.btnPrevMonth).setOnClickListener {
            if (currentMonth == 1) {
                currentMonth = 12
                currentYear--
            } else {
                currentMonth--
            }
            loadAttendance()
        }

        // Stepping forward from month 12 wraps to month 1 of the next year. Either arrow then
        // reloads, and the grid is only redrawn when the new data arrives.
        findViewById<ImageButton>(R.id.btnNextMonth).setOnClickListener {
            if (currentMonth == 12) {
                currentMonth = 1
                currentYear++
            } else {
                currentMonth++
            }
            loadAttendance()
        }

        findViewById<LinearLayout>(R.id.cardPresent).setOnClickListener {
            filterByStatus("present")
        }

        findViewById<LinearLayout>(R.id.cardAbsent).setOnClickListener {
            filterByStatus("absent")
        }

        findViewById<LinearLayout>(R.id.cardPaidLeave).setOnClickListener {
            filterByStatus("paid_leave")
        }

        findViewById<LinearLayout>(R.id.cardHalfDay).setOnClickListener {
            filterByStatus("half_day")
        }

        findViewById<LinearLayout>(R.id.cardHoliday).setOnClickListener {
            // The holiday card filters on "paid_holiday", which is the status string that
            // addDayCell tags holiday cells with.
            filterByStatus("paid_holiday")
        }

        findViewById<LinearLayout>(R.id.cardWeekOff).setOnClickListener {
            filterByStatus("week_off")
        }
    }

    private fun loadAttendance() {
        viewModel.loadAttendance(currentMonth, currentYear)
    }

    private fun updateStatistics(statistics: Statistics) {
        txtPresentCount.text = statistics.present.toString()
        txtAbsentCount.text = statistics.absent.toString()

        txtPaidLeaveCount.text = statistics.paid_leave.toString()
        txtHalfDayCount.text = statistics.half_day.toString()
        txtHolidayCount.text = statistics.paid_holiday.toString()
        txtWeekOffCount.text = statistics.week_off.toString()
    }

    private fun updateCalendar(data: AttendanceData) {
        // Clearing first is required because this runs on every load and on every filter reset;
        // without it the cells would pile up after the previous grid.
        calendarGrid.removeAllViews()

        // Add empty cells before the first day of the month
        for (i in 0 until data.first_day_offset) {
            addEmptyDayCell()
        }

        data.calendar.forEach { day ->
            addDayCell(day)
        }

        // Fill remaining cells with empty ones up to 42 (6 weeks)
        val totalCells = 42
        // Assumes data.calendar holds total_days entries. With an offset of 3 and 31 days, 34
        // cells are used and 8 trailing empties are added. If the sum goes past 42, the range is
        // empty and no padding is added.
        val usedCells = data.first_day_offset + data.total_days
        val remainingCells = totalCells - usedCells

        for (i in 0 until remainingCells) {
            addEmptyDayCell()
        }
    }

    private fun addEmptyDayCell() {
        // Inflating with no parent leaves the view without grid layout params, so the params are
        // built explicitly here. No tag is set, so filterByStatus leaves empty cells alone.
        val emptyCell = layoutInflater.inflate(R.layout.calendar_day_empty, null)
        val params = GridLayout.LayoutParams().apply {
            // A width of 0 with a column weight of 1 shares the row width equally between the
            // cells of each row.
            width = 0
            height = GridLayout.LayoutParams.WRAP_CONTENT
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            setMargins(4, 4, 4, 4)
        }
        emptyCell.layoutParams = params
        calendarGrid.addView(emptyCell)
    }

    private fun addDayCell(day: CalendarDay) {
        val dayCell = layoutInflater.inflate(R.layout.calendar_day_item, null)
        val params = GridLayout.LayoutParams().apply {
            width = 0
            height = GridLayout.LayoutParams.WRAP_CONTENT
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            setMargins(4, 4, 4, 4)
        }
        dayCell.layoutParams = params

        val dayNumber = dayCell.findViewById<TextView>(R.id.dayNumber)
        val statusIcon = dayCell.findViewById<TextView>(R.id.statusIcon)
        val timeInfo = dayCell.findViewById<TextView>(R.id.timeInfo)

        dayNumber.text = day.day.toString()

        // The status tag is used by filterByStatus to highlight matching days
        dayCell.tag = day.status

        // "upcoming" days reuse the week-off background with a grey dash.
        if (day.status == "upcoming") {
            dayCell.setBackgroundResource(R.drawable.calendar_day_weekoff_bg)
            statusIcon.text = "-"
            statusIcon.setTextColor(resources.getColor(android.R.color.darker_gray))
            timeInfo.visibility = View.GONE
        } else if (day.status == "present") {
            dayCell.setBackgroundResource(R.drawable.calendar_day_present_bg)
            statusIcon.text = "✓"
            statusIcon.setTextColor(resources.getColor(android.R.color.holo_green_dark))

            // The cell shows check_in_time, while the details dialog reads check_in.
            if (!day.check_in_time.isNullOrEmpty()) {
                timeInfo.text = day.check_in_time
                timeInfo.visibility = View.VISIBLE
            } else {
                timeInfo.visibility = View.GONE
            }
        } else if (day.status == "absent") {
            dayCell.setBackgroundResource(R.drawable.calendar_day_absent_bg)
            statusIcon.text = "✗"
            statusIcon.setTextColor(resources.getColor(android.R.color.holo_red_dark))
            timeInfo.visibility = View.GONE
        } else if (day.status == "paid_leave") {
            // This branch and the half-day and holiday branches set no icon colour and do not
            // touch timeInfo, so both keep whatever the layout defines.
            dayCell.setBackgroundResource(R.drawable.calendar_day_paid_leave_bg)
            statusIcon.text = "PL"
        } else if (day.status == "half_day") {
            dayCell.setBackgroundResource(R.drawable.calendar_day_halfday_bg)
            statusIcon.text = "HD"
        } else if (day.status == "paid_holiday") {
            dayCell.setBackgroundResource(R.drawable.calendar_day_holiday_bg)
            statusIcon.text = "H"
        } else if (day.status == "week_off") {
            dayCell.setBackgroundResource(R.drawable.calendar_day_weekoff_bg)
            statusIcon.text = "★"
            statusIcon.setTextColor(resources.getColor(android.R.color.darker_gray))
            timeInfo.visibility = View.GONE
        }

        // The CalendarDay captured here is the one bound when the grid was built, so a tap shows
        // that snapshot.
        dayCell.setOnClickListener {
            showAttendanceDetailsDialog(day)
        }

        calendarGrid.addView(dayCell)
    }

    /**
     * The date line is built first, then the status line, then check-in, check-out and reason
     * lines, each added only when non-empty.
     */
    private fun showAttendanceDetailsDialog(day: CalendarDay) {
        val details = StringBuilder()

        // Format status for display
        val statusDisplay = when (day.status) {
            "present" -> "Present"
            "absent" -> "Absent"
            "paid_leave" -> "Paid Leave"
            "half_day" -> "Half Day"
            "paid_holiday" -> "Holiday"
            "week_off" -> "Week Off"
            else -> day.status.replace("_", " ").replaceFirstChar { it.uppercase() }
        }

        // Format date
        val formattedDate = try {
            // Converts a yyyy-MM-dd string into a two-digit day, full month name and year. Any
            // exception during parsing or formatting falls back to showing day.date unchanged.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
            val date = inputFormat.parse(day.date)
            outputFormat.format(date!!)
        } catch (e: Exception) {
            day.date
        }

        details.append("Date: $formattedDate\n")
        details.append("Status: $statusDisplay\n")

        if (!day.check_in.isNullOrEmpty()) {
            details.append("Check In: ${day.check_in}\n")
        }
        if (!day.check_out.isNullOrEmpty()) {
            details.append("Check Out: ${day.check_out}\n")
        }
        if (!day.reason.isNullOrEmpty()) {
            details.append("Reason: ${day.reason}\n")
        }

        AlertDialog.Builder(this)
            .setTitle("Attendance Details")
            .setMessage(details.toString())
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * A matching cell gets full opacity and the present background whatever its status. A
     * non-matching tagged cell is dimmed to half opacity.
     */
    private fun filterByStatus(status: String) {
        val childCount = calendarGrid.childCount
        for (i in 0 until childCount) {
            val child = calendarGrid.getChildAt(i)
            if (child.tag == status) {
                child.alpha = 1.0f
                child.setBackgroundResource(R.drawable.calendar_day_present_bg)
            } else if (child.tag != null) {
                child.alpha = 0.5f
            }
        }

        // Reset after 2 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            val c = calendarGrid.childCount
            for (i in 0 until c) {
                calendarGrid.getChildAt(i).alpha = 1.0f
            }
            // Restore proper backgrounds by calling updateCalendar
            viewModel.attendanceData.value?.let { updateCalendar(it) }
        }, 2000)
    }


    /**
     * Works the same way as the single-status version but matches any tag in the list and
     * highlights with the leave background. contains is checked against the raw tag, so untagged
     * empty cells never match.
     */
    private fun filterByStatus(statuses: List<String>) {
        val childCount = calendarGrid.childCount
        for (i in 0 until childCount) {
            val child = calendarGrid.getChildAt(i)
            if (statuses.contains(child.tag)) {
                child.alpha = 1.0f
                child.setBackgroundResource(R.drawable.calendar_day_leave_bg)
            } else if (child.tag != null) {
                child.alpha = 0.5f
            }
        }

        Handler(Looper.getMainLooper()).postDelayed({
            val c = calendarGrid.childCount
            for (i in 0 until c) {
                calendarGrid.getChildAt(i).alpha = 1.0f
            }
            // Rebuilding from the held data restores each cell's own background. It also replaces
            // every child, so the opacity loop just above mainly covers the case where no data is
            // held.
            viewModel.attendanceData.value?.let { updateCalendar(it) }
        }, 2000)
    }
}
