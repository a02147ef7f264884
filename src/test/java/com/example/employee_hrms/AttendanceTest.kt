/*
 * Robolectric tests of the attendance calendar, run against a local HR server. A month's counts
 * and day grid are checked against what the server returns through the app's own API client. The
 * tests also cover month stepping, the day dialog, the highlight cards and pull to refresh. open
 * resets the view model factory, signs in and sets up the controller made for the test.
 */
package com.example.employee_hrms

import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.employee_hrms.activities.AttendanceActivity
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.AttendanceData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    /**
     * The controller is kept as a field so the refresh test can fetch the new activity it holds
     * once the screen is recreated.
     */
    private val controller = Robolectric.buildActivity(AttendanceActivity::class.java)

    private fun open(): AttendanceActivity {
        // lifecycle 2.3.1 keeps the first AndroidViewModelFactory for good, with the Application
        // of the test that made it; Robolectric makes a new Application for each test.
        AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        signIn()
        return controller.setup().get()
    }

    private fun AttendanceActivity.title() = findViewById<TextView>(R.id.txtMonthYear).text.toString()

    private fun AttendanceActivity.grid() = findViewById<GridLayout>(R.id.calendarGrid)

    /**
     * The title must read as a full English month name followed by a four-digit year.
     */
    private fun AttendanceActivity.showMonth(month: YearMonth) =
        await { title() == month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)) }

    /** What the stand-in computed for the month, asked through the app's own API client. */
    private fun served(month: YearMonth): AttendanceData = runBlocking {
        RetrofitClient.getInstance(RuntimeEnvironment.getApplication())
            .getMonthlyAttendance(month.monthValue, month.year).body()!!.data
    }

    /**
     * The month's counts, and its days in a grid of six weeks after first_day_offset, which counts
     * from Sunday = 0 as the layout's weekday header starts.
     */
    private fun AttendanceActivity.assertShows(month: YearMonth) {
        showMonth(month)
        val data = served(month)
        val counts = listOf(R.id.txtPresentCount, R.id.txtAbsentCount, R.id.txtPaidLeaveCount,
            R.id.txtHalfDayCount, R.id.txtHolidayCount, R.id.txtWeekOffCount)
            .map { findViewById<TextView>(it).text.toString().toInt() }
        // The six counts are read in the same order as the statistics fields they must equal.
        data.statistics.run { assertEquals(listOf(present, absent, paid_leave, half_day, paid_holiday, week_off), counts) }
        // dayOfWeek.value runs from Monday = 1 to Sunday = 7, so % 7 turns Sunday into 0. A month
        // that starts on a Wednesday therefore has offset 3.
        assertEquals(month.atDay(1).dayOfWeek.value % 7, data.first_day_offset)
        val cells = (0 until grid().childCount).map { grid().getChildAt(it).findViewById<TextView>(R.id.dayNumber) }
        // The grid always has six weeks of seven cells, whatever the month's length.
        assertEquals(42, cells.size)
        // After the offset, the next lengthOfMonth cells read 1 up to the last day. With offset 3
        // and 30 days, cells 3 to 32 hold 1 to 30.
        assertEquals((1..month.lengthOfMonth()).map { "$it" },
            cells.drop(data.first_day_offset).take(month.lengthOfMonth()).map { it.text.toString() })
        // Leading blank cells have no dayNumber view, so findViewById returns null for them.
        assertTrue(cells.take(data.first_day_offset).all { it == null })
    }

    @Test
    fun calendarCountsMonthStepsAndDayDetails() {
        val screen = open()
        val now = YearMonth.now()
        screen.assertShows(now)

        // One Next then two Previous land one month before the current one, which checks both
        // directions.
        screen.findViewById<ImageButton>(R.id.btnNextMonth).performClick()
        screen.assertShows(now.plusMonths(1))
        screen.findViewById<ImageButton>(R.id.btnPrevMonth).performClick()
        screen.findViewById<ImageButton>(R.id.btnPrevMonth).performClick()
        screen.assertShows(now.minusMonths(1))

        // The month before is over, so it holds present days with the seed's check-in.
        val grid = screen.grid()
        (0 until grid.childCount).map(grid::getChildAt).first { it.tag == "present" }.performClick()
        // Tapping a present day must open an AlertDialog whose message holds the status and the
        // seeded check-in and check-out times.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("Status: Present\nCheck In: 09:05 AM\nCheck Out: 06:10 PM"))
    }

    @Test
    fun cardsHighlightTheirDaysAndPullingReloadsTheCurrentMonth() {
        val screen = open()
        val now = YearMonth.now()
        screen.showMonth(now)
        screen.findViewById<ImageButton>(R.id.btnPrevMonth).performClick()
        screen.showMonth(now.minusMonths(1))

        // Each card lights up as many days as it counts and dims the rest, for two seconds.
        val cards = mapOf(R.id.cardPresent to R.id.txtPresentCount, R.id.cardAbsent to R.id.txtAbsentCount,
            R.id.cardPaidLeave to R.id.txtPaidLeaveCount, R.id.cardHalfDay to R.id.txtHalfDayCount,
            R.id.cardHoliday to R.id.txtHolidayCount, R.id.cardWeekOff to R.id.txtWeekOffCount)
        // Only day cells carry a status tag, so blank cells are left out of the counts.
        val days = (0 until screen.grid().childCount).map(screen.grid()::getChildAt).filter { it.tag != null }
        for ((card, count) in cards) {
            screen.findViewById<LinearLayout>(card).performClick()
            // After a card tap, lit days have alpha 1 and the rest 0.5. The lit days must match
            // the card's count, and the dimmed days must make up the remainder.
            val lit = days.count { it.alpha == 1f }
            assertEquals(screen.findViewById<TextView>(count).text.toString().toInt(), lit)
            assertEquals(days.size - lit, days.count { it.alpha == 0.5f })
        }
        // Advances the main looper by two seconds so the delayed reset runs. After that, every
        // cell, blanks included, is back at alpha 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue((0 until screen.grid().childCount).all { screen.grid().getChildAt(it).alpha == 1f })

        // Pulling down makes the screen again, which opens on the current month.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(screen.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh listener is fetched by reflection and called directly instead of a pull
        // gesture. recreate gives the controller a new activity, which opens on the current month
        // even though the previous month was shown before.
        await { controller.get() !== screen }
        controller.get().showMonth(now)
    }
}
