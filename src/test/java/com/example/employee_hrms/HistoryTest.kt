/*
 * Signs in, opens the expense and reimbursement history screens, and checks each once its list has
 * rows. It checks the eight summary figures, the text of the newest rows, whether a row's bill
 * image loads or stays hidden, and the details dialog a tapped row opens. Each test gets its own
 * server from startServer, which is stopped after the test. The default time zone is JVM-wide, so
 * the zone read when the class is built is put back after every test.
 */
package com.example.employee_hrms

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.activities.ExpensesHistoryActivity
import com.example.employee_hrms.activities.ReimbursementHistory
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** Receipt and bill images come from the stand-in's storage; native graphics decode them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryTest {
    private val server = startServer()
    private val zone = TimeZone.getDefault()

    @After
    fun stop() {
        server.stop()
        // Without this reset, the New York zone set by the first test would carry into later tests
        // and shift the dates they read.
        TimeZone.setDefault(zone)
    }

    /**
     * Signs in first, then runs the screen through create, start and resume. visible() attaches
     * its window so the RecyclerView actually lays out rows, which the childCount wait depends on.
     */
    private fun <T : Activity> open(screen: Class<T>): Pair<T, RecyclerView> {
        signIn()
        val activity = Robolectric.buildActivity(screen).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvHistory)
        await { list.childCount > 0 }
        return activity to list
    }

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    /**
     * The ids follow the order of the expected lists: total amount and total count, then count
     * before amount for approved, pending and rejected.
     */
    private fun Activity.summary() = window.decorView.texts(R.id.totalAmount, R.id.totalCount,
        R.id.approvedCount, R.id.approvedAmount, R.id.pendingCount, R.id.pendingAmount,
        R.id.rejectedCount, R.id.rejectedAmount)

    /** The colour at the centre of a bitmap. */
    private fun Bitmap.centre() = getPixel(width / 2, height / 2)

    /** Waits until the row's image shows the stand-in's file of that name. */
    private fun View.awaitImage(name: String) {
        // Decodes the file of that name from the root of the test classpath. Only the centre pixel
        // is compared, so the displayed bitmap may differ in size from the file as long as that
        // pixel's colour matches.
        val served = BitmapFactory.decodeStream(javaClass.getResourceAsStream("/$name")).centre()
        val image = findViewById<ImageView>(R.id.ivBillImage)
        // While the drawable is missing or is not a BitmapDrawable, the safe cast yields null, the
        // comparison is false and the wait goes on.
        await { (image.drawable as? BitmapDrawable)?.bitmap?.centre() == served }
        assertEquals(View.VISIBLE, image.visibility)
    }

    /** Taps the row and answers the title and message of the details dialog it opens. */
    private fun RecyclerView.details(position: Int): Pair<CharSequence, CharSequence> {
        row(position).performClick()
        // getLatestAlertDialog picks the most recently shown dialog, which is the one this click
        // just opened.
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        return dialog.title to dialog.message
    }

    @Test
    fun expenseHistoryShowsSummaryListAndDetails() {
        // West of UTC, where a date read as UTC midnight would fall on the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val (screen, list) = open(ExpensesHistoryActivity::class.java)

        // The status counts 2 + 1 + 1 make 4 of the 5 requests, and their amounts 4050 + 2400 +
        // 5999 = 12449 fall short of 13749. So the totals also take in a request outside those
        // three statuses. The summary shows whole rupees, while the pending row below shows
        // ₹2400.50.
        assertEquals(listOf("₹13749", "5 Requests", "2", "₹4050", "1", "₹2400", "1", "₹5999"), screen.summary())
        assertEquals(5, list.adapter!!.itemCount)
        val newest = list.row(0)
        assertEquals(listOf("Team lunch", "Pending", "₹2400.50", "12 Mar 2025", "Sprint close lunch for six"),
            newest.texts(R.id.tvTitle, R.id.tvStatus, R.id.tvAmount, R.id.tvDate, R.id.tvDescription))
        newest.awaitImage("receipt.png")
        // The second row has no bill, so its image view is hidden rather than left empty.
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.ivBillImage).visibility)

        val (title, message) = list.details(2)
        assertEquals("Conference pass", title)
        assertTrue(message.contains("Date: 20 Feb 2025"))
        assertTrue(message.contains("Notes: Not approved by the manager beforehand"))
    }

    @Test
    fun reimbursementHistoryShowsSummaryListAndDetails() {
        val (screen, list) = open(ReimbursementHistory::class.java)

        // Here 1 + 1 + 1 = 3 of the 4 requests, and 899 + 499 + 2750 = 4148 of the 5668 total,
        // carry the three statuses. This test keeps the runner's default time zone.
        assertEquals(listOf("₹5668", "4 Requests", "1", "₹899", "1", "₹499", "1", "₹2750"), screen.summary())
        assertEquals(4, list.adapter!!.itemCount)
        val newest = list.row(0)
        assertEquals(listOf("Mobile recharge", "Pending", "₹499.0", "18 Mar 2025"),
            newest.texts(R.id.tvTitle, R.id.tvStatus, R.id.tvAmount, R.id.tvDate))
        assertEquals(View.GONE, newest.findViewById<View>(R.id.tvDescription).visibility)
        assertEquals(View.GONE, newest.findViewById<View>(R.id.ivBillImage).visibility)
        list.row(1).awaitImage("bill.png")
        // A request without a description shows a dash in its details dialog, while its row hides
        // the description line.
        assertTrue(list.details(0).second.contains("Description: -\n"))

        val (title, message) = list.details(2)
        assertEquals("Medical check-up", title)
        assertTrue(message.contains("Rejected Reason: Covered by the insurance plan"))
    }
}
