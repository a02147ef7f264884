/*
 * Signs in, opens TicketActivity and checks the two seeded tickets, newest first, with HR's reply
 * shown on the first. It then tests the form: an empty subject sets a field error and leaves the
 * button enabled. A complete form adds the ticket at the top as Pending with today's date, and the
 * form is cleared. The local row helper gives null until the RecyclerView has bound that position,
 * so it can sit inside await.
 */
package com.example.employee_hrms

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.activities.TicketActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TicketTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun submittedTicketIsListedAsPendingAndAnEmptySubjectSendsNothing() {
        signIn()
        val screen = Robolectric.buildActivity(TicketActivity::class.java).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvTickets)
        fun row(position: Int, id: Int) =
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)
        // An item count of 2 is not enough on its own, because the rows may not be bound yet; row
        // 1 being laid out covers both.
        await { list.adapter!!.itemCount == 2 && row(1, R.id.tvStatus) != null }

        // Newest first: the ticket HR answered and has seen, then the resolved one.
        assertEquals("HR: A new battery is on order; IT will call you.", row(0, R.id.tvAdminResponse)!!.text)
        assertEquals("Opened", row(0, R.id.tvStatus)!!.text)
        assertEquals("Resolved", row(1, R.id.tvStatus)!!.text)
        assertEquals("2025-03-04", row(1, R.id.tvDate)!!.text)

        val subject = screen.findViewById<EditText>(R.id.etSubject)
        val message = screen.findViewById<EditText>(R.id.etMessage)
        val type = screen.findViewById<Spinner>(R.id.spinnerType)
        val submit = screen.findViewById<Button>(R.id.btnSubmitTicket)
        message.setText("The printer jams on every second page.")
        submit.performClick()
        // The error is checked right after the click with no await, so the subject check runs
        // synchronously.
        assertEquals("Enter subject", subject.error)
        assertTrue(submit.isEnabled)

        subject.setText("Printer on floor 2")
        // A non-default type is chosen so the reset back to 0 can be seen afterwards.
        type.setSelection(2)
        submit.performClick()
        // The new ticket is expected at position 0 because the list is newest first.
        await { row(0, R.id.tvTitle)?.text == "Printer on floor 2" }

        assertEquals("Ticket submitted successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("", "", 0), listOf(subject.text.toString(), message.text.toString(), type.selectedItemPosition))
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Pending", row(0, R.id.tvStatus)!!.text)
        // A fresh ticket has no admin response, so that view is hidden.
        assertEquals(View.GONE, row(0, R.id.tvAdminResponse)!!.visibility)
        assertEquals(LocalDate.now().toString(), row(0, R.id.tvDate)!!.text)
    }
}
