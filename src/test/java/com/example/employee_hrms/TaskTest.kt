/*
 * Drives TaskActivity against a per-test HR server. openTasks signs in through the API, opens the
 * screen and waits until the first page of 20 tasks reaches the adapter. The private extensions
 * find the RecyclerView, the adapter's current list, the row for a task id and the four counter
 * texts. updateProgress works the progress dialog. The expected numbers follow from the seeded 31
 * tasks: 22 pending, 4 in progress and 3 completed.
 */
package com.example.employee_hrms

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.activities.TaskActivity
import com.example.employee_hrms.adapters.TaskAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun openTasks(): TaskActivity {
        // Tokens are stored before the screen is built, so its first load is already authorized.
        signIn()
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().visible().get()
        await { screen.tasks().size == 20 }
        return screen
    }

    /**
     * The list is found as the first child of tasksContainer, not by id, so the cast depends on
     * that layout.
     */
    private fun TaskActivity.list() = findViewById<LinearLayout>(R.id.tasksContainer).getChildAt(0) as RecyclerView

    /**
     * A ListAdapter's currentList changes only after its diff is posted to the main thread, which
     * is why checks on it go through await.
     */
    private fun TaskActivity.tasks() = (list().adapter as TaskAdapter).currentList

    /**
     * Throws if the task is not loaded, for example when a chip has filtered it out.
     */
    private fun TaskActivity.task(id: Int) = tasks().first { it.id == id }

    /** The row the list shows for the task, once laid out. */
    private fun TaskActivity.row(id: Int) = list().row(tasks().indexOfFirst { it.id == id })

    /** Total, pending, in progress and completed as the counters show them. */
    private fun TaskActivity.counts() = listOf(R.id.tvTotalCount, R.id.tvPendingCount, R.id.tvProgressCount,
        R.id.tvCompletedCount).map { text(it) }

    /**
     * There are three overloads because View, AlertDialog and Activity each have their own
     * findViewById.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun TaskActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Sends the progress through the row's dialog; answers the value the dialog opened on. */
    private fun TaskActivity.updateProgress(id: Int, value: Float, remarks: String): String {
        // If the id is not loaded, row gets position -1, which never lays out, so await fails
        // after its timeout.
        row(id).click(R.id.btnProgress)
        // The dialog is read right away with no await, so the click must show it synchronously.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // This is read before the slider moves, so it reports the stored progress: "0%" for task 2
        // at first, and "40%" after one update.
        val opened = dialog.text(R.id.tvProgressValue)
        dialog.findViewById<Slider>(R.id.progressSlider).value = value
        dialog.findViewById<EditText>(R.id.etRemarks).setText(remarks)
        // The update is sent here; its reply lands asynchronously, so callers await the changed
        // task.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return opened
    }

    @Test
    fun firstPageShowsCountsOverdueRowsAndDetails() {
        val screen = openTasks()
        // The counters cover all 31 tasks even though only 20 are loaded; 22, 4 and 3 add up to
        // 29.
        assertEquals(listOf("31", "22", "4", "3"), screen.counts())

        // Task 1 is completed after its due date, task 2 pending past it.
        assertEquals(View.GONE, screen.row(1).findViewById<View>(R.id.tvOverdueWarning).visibility)
        val late = screen.row(2)
        assertEquals(View.VISIBLE, late.findViewById<View>(R.id.tvOverdueWarning).visibility)
        assertEquals("Pending", late.text(R.id.tvStatus))

        // Opens the details of task 2; remarks stay hidden because none have been sent yet.
        late.click(R.id.btnView)
        val details = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Renew first-aid certificate", details.text(R.id.tvTaskTitle))
        assertEquals("Priority: Medium", details.text(R.id.tvPriority))
        assertEquals("Assigned by: Ravi Menon", details.text(R.id.tvAssignedBy))
        assertEquals(View.GONE, details.findViewById<View>(R.id.tvRemarks).visibility)
    }

    @Test
    fun chipShowsItsStatusAndScrollingLoadsTheNextPage() {
        val screen = openTasks()
        // The All list pages through every status, each task once, in due date order.
        screen.list().scrollToPosition(19)
        await { screen.tasks().size == 31 }
        val all = screen.tasks()
        // Ordering by due date, then id, checks that the pages join without reordering.
        assertEquals(all.sortedWith(compareBy({ it.dueDate }, { it.id })), all)
        assertEquals(31, all.map { it.id }.toSet().size)
        // An update then reloads the All list.
        screen.updateProgress(2, 40f, "")
        await { screen.tasks().size == 20 && screen.tasks().any { it.id == 2 && it.status == "in_progress" } }
        assertEquals(all.take(20).map { it.id }, screen.tasks().map { it.id })

        screen.findViewById<Chip>(R.id.chipInProgress).performClick()
        await { screen.tasks().all { it.status == "in_progress" } }
        // The 4 seeded in-progress tasks plus task 2 make 5.
        assertEquals(5, screen.tasks().size)

        screen.findViewById<Chip>(R.id.chipPending).performClick()
        await { screen.tasks().all { it.status == "pending" } }
        // With task 2 gone there are 21 pending tasks: a full page of 20, then one more after
        // scrolling.
        assertEquals(20, screen.tasks().size)
        screen.list().scrollToPosition(19)
        await { screen.tasks().size == 21 }
        assertTrue(screen.tasks().all { it.status == "pending" })
        assertEquals(21, screen.tasks().map { it.id }.toSet().size)
        assertEquals(listOf("31", "21", "5", "3"), screen.counts())
    }

    @Test
    fun failedLoadSaysSoAndStopsLoading() {
        val screen = openTasks()
        // With the server stopped, the next load cannot connect.
        server.stop()
        screen.findViewById<Chip>(R.id.chipCompleted).performClick()
        await { ShadowToast.getTextOfLatestToast()?.startsWith("Error:") == true }
        // The spinner must also be hidden on failure, not only on success.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun progressStartsAPendingTaskAndAHundredCompletesIt() {
        val screen = openTasks()
        assertEquals("0%", screen.updateProgress(2, 40f, ""))
        await { screen.task(2).status == "in_progress" }
        assertEquals("Progress updated successfully", ShadowToast.getTextOfLatestToast())
        // 40% moves task 2 from pending to in progress: pending 22 to 21, in progress 4 to 5.
        assertEquals(listOf("31", "21", "5", "3"), screen.counts())

        assertEquals("40%", screen.updateProgress(2, 100f, "Certificate uploaded"))
        await { screen.task(2).status == "completed" }
        // 100% completes it: in progress 5 to 4, completed 3 to 4.
        assertEquals(listOf("31", "21", "4", "4"), screen.counts())
        val row = screen.row(2)
        assertEquals("Completed", row.text(R.id.tvStatus))
        // A completed task is not flagged overdue even though its due date has passed, like task
        // 1.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvOverdueWarning).visibility)

        row.click(R.id.btnView)
        val details = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("100%", details.text(R.id.tvProgress))
        assertEquals("Your Remarks: Certificate uploaded", details.text(R.id.tvRemarks))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.tvRemarks).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.tvProblem).visibility)
    }

    @Test
    fun statusChangeIsStoredAndShown() {
        val screen = openTasks()
        screen.row(2).click(R.id.btnStatus)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog opens with the task's current status, pending, checked at item 0.
        assertEquals(0, dialog.listView.checkedItemPosition)
        // Item 2 is the choice the test expects to store as on_hold.
        shadowOf(dialog).clickOnItem(2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        await { screen.task(2).status == "on_hold" }
        assertEquals("Status updated successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("On Hold", screen.row(2).text(R.id.tvStatus))
        // On hold falls in none of the three status counters, so pending drops from 22 to 21 and
        // nothing else rises, while the total stays 31.
        assertEquals(listOf("31", "21", "4", "3"), screen.counts())
    }
}
