/*
 * Drives the leave screen and the leave history screen against a per-test server after signing in.
 * It covers the paid-leave balance and its log, an application that later appears in history, the
 * order of the form checks, a refusal from the server, the status filter tabs, and uploading and
 * viewing proof through an answered file picker. Dates are taken relative to today, so the tests
 * run on any day. leavesOnServer reads the server's list directly, to show that refused forms sent
 * nothing.
 */
package com.example.employee_hrms

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.activities.LeaveActivity
import com.example.employee_hrms.activities.LeaveHistoryActivity
import com.example.employee_hrms.api.RetrofitClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale

/** Jobs 4-7: paid-leave balance and log, applying for leave, history filters, leave proof. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // tall enough for every row to lay out
class LeaveTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun openLeave(): LeaveActivity {
        signIn()
        return Robolectric.buildActivity(LeaveActivity::class.java).setup().visible().get()
    }

    private fun openHistory(): LeaveHistoryActivity {
        signIn()
        return Robolectric.buildActivity(LeaveHistoryActivity::class.java).setup().visible().get()
    }

    /**
     * Only attached children are returned. The tall screen from the class config lets every row
     * attach, so this matches the full list.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Builds a fresh Calendar on each call, so offsets never pile up: day(1) is tomorrow and
     * day(3) is three days ahead.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    /**
     * Uses the default locale, unlike pick, whose check is fixed to Locale.US.
     */
    private fun Calendar.shown(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(time)

    /** Taps a date field and sets the day in the picker it opens. */
    private fun pick(field: EditText, date: Calendar) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar months are zero-based, as DatePicker months are, so the month passes through
        // unchanged.
        dialog.datePicker.updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the dialog hands the click on through the main looper
        // The field must show the date as day-month-year in Latin digits, whatever the screen's
        // locale.
        assertEquals(SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date.time), field.text.toString())
    }

    private fun leavesOnServer() = RetrofitClient.getInstance(RuntimeEnvironment.getApplication())
        .getLeaveHistory(1).execute().body()!!.data.size

    @Test
    fun balanceShowsDaysAndTheLogListsTheLedger() {
        val leave = openLeave()
        val balance = leave.findViewById<TextView>(R.id.tvAvailableLeaves)
        // The balance arrives after a fetch, so the test waits for the text rather than reading it
        // at once.
        await { balance.text == "3.5 Days" }

        leave.findViewById<Button>(R.id.btnViewPaidLeaveLogs).performClick()
        val log = leave.findViewById<RecyclerView>(R.id.rvPaidLeaveLogs)
        // The log appears only after its button is tapped. isShown also requires every ancestor
        // view to be visible.
        await { log.isShown && log.childCount == 4 }

        val newest = log.rows().first()
        assertEquals("Credited", newest.text(R.id.tvLogType))
        assertEquals("+1.5", newest.text(R.id.tvLogAmount))
        // Each line reads the balance before → after • date, newest first. Here 2.0 + 1.5 = 3.5,
        // and below 3.0 − 1.0 = 2.0; the newest line ends at the 3.5 balance shown above.
        assertEquals("2.0 \u2192 3.5 \u2022 01 Mar 2025", newest.text(R.id.tvBalanceChange))
        assertEquals("No reason \u2022 Ravi Menon", newest.text(R.id.tvLogReason))
        val debit = log.rows()[1]
        assertEquals("Debited", debit.text(R.id.tvLogType))
        assertEquals("-1.0", debit.text(R.id.tvLogAmount))
        assertEquals("3.0 \u2192 2.0 \u2022 15 Feb 2025", debit.text(R.id.tvBalanceChange))
    }

    @Test
    @Config(qualifiers = "ar-h1200dp") // Arabic digits on screen; the dates sent stay Latin
    fun appliedLeaveClearsTheFormAndShowsInHistoryAsPending() {
        val leave = openLeave()
        val type = leave.findViewById<Spinner>(R.id.spinnerLeaveType)
        val from = leave.findViewById<EditText>(R.id.etFromDate)
        val to = leave.findViewById<EditText>(R.id.etToDate)
        val reason = leave.findViewById<EditText>(R.id.etReason)
        // Type position 2 turns up in history as Paid Leave, and duration position 1 as First
        // Half. Position 0 is the unselected state the form returns to after success.
        type.setSelection(2)
        leave.findViewById<Spinner>(R.id.spinnerLeaveDuration).setSelection(1)
        pick(from, day(1))
        pick(to, day(3))
        reason.setText("Sister's wedding")
        leave.findViewById<Button>(R.id.btnApplyLeave).performClick()

        await { ShadowToast.getTextOfLatestToast() == "Leave applied successfully" }
        assertEquals(listOf("", "", ""), listOf(from, to, reason).map { it.text.toString() })
        assertEquals(0, type.selectedItemPosition)

        // History now holds the 3 existing requests plus this one, with the new one first and
        // still pending.
        val list = openHistory().findViewById<RecyclerView>(R.id.recyclerView)
        await { list.childCount == 4 }
        val card = list.rows().first()
        assertEquals(listOf("Paid Leave", "First Half", "pending", "Reason: Sister's wedding"),
            listOf(R.id.leaveTypeText, R.id.leaveDurationText, R.id.statusText, R.id.reasonText).map { card.text(it) })
        // The card shows the range as day and short month name in the default locale, so the
        // expected text is built the same way rather than written out.
        assertEquals("${day(1).shown("dd MMM")} - ${day(3).shown("dd MMM")}", card.text(R.id.dateRangeText))
    }

    @Test
    fun missingFieldsAreFlaggedUnsentAndReversedDatesGetTheServersMessage() {
        val leave = openLeave()
        val from = leave.findViewById<EditText>(R.id.etFromDate)
        val to = leave.findViewById<EditText>(R.id.etToDate)
        val reason = leave.findViewById<EditText>(R.id.etReason)
        val apply = leave.findViewById<Button>(R.id.btnApplyLeave)

        // Each click stops at the first gap, in this order: leave type by toast, then from date,
        // to date and reason as field errors.
        apply.performClick()
        assertEquals("Select leave type", ShadowToast.getTextOfLatestToast())
        leave.findViewById<Spinner>(R.id.spinnerLeaveType).setSelection(1)
        apply.performClick()
        assertEquals("Select from date", from.error)
        pick(from, day(3))
        apply.performClick()
        assertEquals("Select to date", to.error)
        // A to date before the from date passes the screen's own checks, since the next error
        // raised is about the reason.
        pick(to, day(1))
        apply.performClick()
        assertEquals("Enter reason", reason.error)
        // The server still holds the 3 requests it began with, so none of the refused clicks
        // reached it.
        assertEquals(3, leavesOnServer())

        reason.setText("Trip")
        apply.performClick()
        // With every field filled, the request goes out and the server's refusal message is shown
        // as it comes. The form keeps its input and the button is usable again.
        await { ShadowToast.getTextOfLatestToast() == "The to date must be on or after the from date" }
        assertEquals("Trip", reason.text.toString())
        assertTrue(apply.isEnabled)
        assertEquals(3, leavesOnServer())
    }

    @Test
    fun eachFilterTabShowsOnlyItsStatus() {
        val history = openHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        await { list.childCount == 3 }
        val tabs = listOf(R.id.btnAll, R.id.btnApproved, R.id.btnRejected, R.id.btnPending)
            .map { history.findViewById<TextView>(it) }

        // The All tab lists the three requests in the order rejected, pending, approved. Every
        // other tab must show just its one status.
        for ((tab, shown) in tabs.zip(listOf(listOf("rejected", "pending", "approved"),
                listOf("approved"), listOf("rejected"), listOf("pending")))) {
            tab.performClick()
            await { list.rows().map { it.text(R.id.statusText) } == shown }
            // Exactly one tab is selected after each click, and the clicked tab's text turns
            // white.
            assertEquals(listOf(tab), tabs.filter { it.isSelected })
            assertEquals(Color.WHITE, tab.currentTextColor)
        }
    }

    @Test
    fun pickedImageIsPreviewedUploadedAndViewableButOtherTypesAreRefused() {
        val history = openHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        await { list.childCount == 3 }
        val downloads = history.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // Taps the one visible Upload Proof button (single throws if there is not exactly one) and
        // writes the file into the app's external downloads folder. It then answers the picker the
        // screen started with a content URI. The FileProvider authority has to match the app's
        // provider.
        fun choose(name: String, bytes: ByteArray) {
            list.rows().map { it.findViewById<Button>(R.id.btnUploadProof) }
                .single { it.isShown && it.text == "Upload Proof" }.performClick()
            val file = File(downloads, name).apply { writeBytes(bytes) }
            val uri = FileProvider.getUriForFile(history, "com.example.employee_hrms.provider", file)
            val chooser = shadowOf(history).nextStartedActivityForResult.intent
            shadowOf(history).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
        }

        // A text file is refused with a toast before any preview opens. No dialog has been shown
        // yet in this test, so the latest dialog is null.
        choose("note.txt", "fever".toByteArray())
        assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
        // The file name holds a space. The PNG opens a preview, whose positive button sends the
        // upload.
        choose("sick note.png", png)
        val preview = ShadowDialog.getLatestDialog() as AlertDialog
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        await { list.rows().any { it.text(R.id.btnUploadProof) == "View Proof" } }
        assertEquals("Proof uploaded successfully", ShadowToast.getTextOfLatestToast())
        list.rows().first { it.text(R.id.btnUploadProof) == "View Proof" }
            .findViewById<Button>(R.id.btnUploadProof).performClick()
        val view = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent's data is a URL the server serves, and reading it must give back exactly
        // the uploaded bytes.
        assertArrayEquals(png, URL(view.dataString).readBytes())
    }
}
