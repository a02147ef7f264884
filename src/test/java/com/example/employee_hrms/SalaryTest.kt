/*
 * Opens the salary screen after signing in and compares what it shows with the record fetched
 * straight from the API for the same month. The months checked are the current one (with its info
 * dialog, PDF slip and share chooser), the previous one, and one with no record. Expected figures
 * come from the server rather than from constants, so only the screen's loading and rendering are
 * tested. The tests rely on records existing for the current and previous months but not for the
 * month before those.
 */
package com.example.employee_hrms

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.example.employee_hrms.activities.SalaryActivity
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.SalaryData
import java.io.File
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SalaryTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun openSalary(): SalaryActivity {
        signIn()
        return Robolectric.buildActivity(SalaryActivity::class.java).setup().visible().get()
    }

    /** The stand-in's record of the month, fetched as the screen fetches it. */
    private fun record(month: YearMonth): SalaryData = runBlocking {
        // getMySalary is a suspend call, hence runBlocking. A missing body fails here at the !!.
        RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getMySalary(month.monthValue, month.year).body()!!.data
    }

    private fun SalaryActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Drops the rupee sign and thousands commas before parsing, so "₹ 12,345.50" compares as
     * 12345.5.
     */
    private fun SalaryActivity.amount(id: Int) = text(id).replace("\u20b9", "").replace(",", "").trim().toDouble()

    /**
     * Present and payable days are matched as text and the six amounts as numbers, so grouping or
     * trailing zeros on screen do not matter.
     */
    private fun SalaryActivity.shows(data: SalaryData) =
        text(R.id.tvPresent) == "Present: ${data.present}" &&
            text(R.id.tvPayableDays) == "Payable Days: ${data.totalpayabledays}" &&
            listOf(R.id.tvNetSalary to data.net_salary, R.id.tvNetPayable to data.netpayable,
                R.id.tvEarnedGross to data.earned_gross, R.id.tvEmployeePf to data.employee_pf,
                R.id.tvAdvance to data.advance, R.id.tvTotalDeduction to data.total_deduction)
                .all { (id, value) -> amount(id) == value }

    private fun SalaryActivity.select(month: YearMonth) {
        // The year spinner is taken to start at 2023, so 2025 is position 2. Months run from
        // January, so March is position 2 as well.
        findViewById<Spinner>(R.id.spinnerYear).setSelection(month.year - 2023)
        findViewById<Spinner>(R.id.spinnerMonth).setSelection(month.monthValue - 1)
    }

    @Test
    fun currentMonthShowsItsFiguresAndTheSlipIsWrittenAndShared() {
        val salary = openSalary()
        val now = YearMonth.now()
        val data = record(now)
        // The screen loads the current month by itself. The wait ends once all eight shown values
        // match the record.
        await { salary.shows(data) }

        salary.findViewById<ImageView>(R.id.ivInfo).performClick()
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(info.findViewById<TextView>(android.R.id.message)!!.text.startsWith("This is your final salary"))

        salary.findViewById<Button>(R.id.btnDownload).performClick()
        // The toast is read right after the click with no wait, so the slip has been written by
        // the time the click returns.
        assertEquals("PDF saved successfully", ShadowToast.getTextOfLatestToast())
        val month = now.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
        // The name joins the employee id, the full English month name and the year, and the file
        // sits in the app's external downloads folder.
        val slip = File(salary.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "SalarySlip_${data.employee_id}_${month}_${now.year}.pdf")
        Loader.loadPDF(slip).use { assertEquals(1, it.numberOfPages) }

        // Sharing starts a chooser whose wrapped intent carries the slip as a FileProvider URI.
        val chooser = shadowOf(salary).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(FileProvider.getUriForFile(salary, "com.example.employee_hrms.provider", slip),
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun choosingAMonthLoadsItAndOneWithoutARecordShowsNoData() {
        val salary = openSalary()
        val now = YearMonth.now()
        val (current, previous) = record(now) to record(now.minusMonths(1))
        await { salary.shows(current) }

        salary.select(now.minusMonths(1))
        await { salary.shows(previous) }

        salary.select(now.minusMonths(2))
        await { ShadowToast.getTextOfLatestToast() == "No data found for selected period" }
        assertEquals("Present: --", salary.text(R.id.tvPresent))
        // A month without a record resets the screen to dashes and zero. Reflection below reads
        // four private fields by name, so renaming any of them makes getDeclaredField throw; all
        // four must be 0.0 after the empty month.
        assertEquals("\u20b9 0", salary.text(R.id.tvNetPayable))
        // Nor does that month's slip carry the figures loaded before it.
        assertEquals(listOf(0.0, 0.0, 0.0, 0.0), listOf("netpayable", "totalDeduction", "employeePf", "employeeEsi")
            .map { SalaryActivity::class.java.getDeclaredField(it).apply { isAccessible = true }.getDouble(salary) })
    }
}
