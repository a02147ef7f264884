/*
 * Robolectric tests of the asset screens, run against a local HR server. They cover the list, the
 * detail screen with its history, the report-issue dialog, and the add and edit form with delete.
 * Each test signs in first and opens real activities through Robolectric. It waits for the
 * server's replies to reach the views before asserting. Activities that a tap starts are taken
 * from shadowOf(...).nextStartedActivity and launched by hand, because Robolectric does not start
 * them by itself.
 */
package com.example.employee_hrms

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.activities.AddAssetActivity
import com.example.employee_hrms.activities.AssetDetailActivity
import com.example.employee_hrms.activities.AssetsActivity
import com.example.employee_hrms.api.RetrofitClient
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AssetsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server from
     * startServer, and stop ends it afterwards.
     */
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads only the rows attached as children of the RecyclerView, not every adapter item. Later
     * code that needs the full count checks adapter.itemCount instead.
     */
    private fun RecyclerView.texts(id: Int) =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Returns the controller, not the activity, so tests can pause the list while the form is open
     * and resume it afterwards.
     */
    private fun openList() = Robolectric.buildActivity(AssetsActivity::class.java).setup().visible()

    /**
     * The detail and its history load asynchronously, so this waits until the assigned date is
     * filled and the history holds exactly logs rows. logs is the history length the caller
     * expects.
     */
    private fun openDetail(intent: Intent, logs: Int): AssetDetailActivity {
        val detail = Robolectric.buildActivity(AssetDetailActivity::class.java, intent).setup().visible().get()
        await { detail.text(R.id.tvAssignedDate).isNotEmpty() && detail.history().childCount == logs }
        return detail
    }

    private fun openDetail(id: Int, logs: Int) = openDetail(
        Intent(RuntimeEnvironment.getApplication(), AssetDetailActivity::class.java).putExtra("asset_id", id), logs)

    private fun AssetDetailActivity.history() = findViewById<RecyclerView>(R.id.rvHistory)

    /**
     * The form is not made visible. The wait lasts until asset types fill the spinner. When
     * editing, with an asset_id extra, it also lasts until the stored serial number reaches its
     * field, so assertions see loaded values.
     */
    private fun openForm(intent: Intent): AddAssetActivity {
        val form = Robolectric.buildActivity(AddAssetActivity::class.java, intent).setup().get()
        val edit = intent.hasExtra("asset_id")
        await { form.findViewById<Spinner>(R.id.spinnerAssetType).count > 0 &&
            (!edit || form.text(R.id.etSerialNumber).isNotEmpty()) }
        return form
    }

    /**
     * A successful submit must finish the form and leave the given message as the latest toast.
     */
    private fun AddAssetActivity.submit(message: String) {
        findViewById<Button>(R.id.btnSubmit).performClick()
        await { isFinishing }
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listShowsEveryAssetAndATapOpensTheDetailWithItsHistory() {
        signIn()
        val list = openList().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvAssets)
        // The seeded list holds three assets. Waiting on childCount makes sure the rows are bound
        // before their texts are read.
        await { rows.childCount == 3 }
        assertEquals(listOf("Laptop", "Monitor", "Headset"), rows.texts(R.id.tvAssetName))
        assertEquals(listOf("SN: LT-2024-0117", "SN: MN-2023-0452", "SN: HS-2022-0031"), rows.texts(R.id.tvSerialNumber))
        assertEquals(listOf("Good", "Under Repair", "Returned"), rows.texts(R.id.tvAssetStatus))

        // A returned asset can't be edited.
        rows.getChildAt(2).performClick()
        // The Returned asset's detail is opened from the intent its tap started. It has a single
        // history log, and its Edit button is hidden.
        val returned = openDetail(shadowOf(list).nextStartedActivity, 1)
        assertEquals("Returned", returned.text(R.id.tvAssetStatus))
        assertEquals(View.GONE, returned.findViewById<View>(R.id.btnEdit).visibility)

        rows.getChildAt(1).performClick()
        val detail = openDetail(shadowOf(list).nextStartedActivity, 3)
        assertEquals("Monitor", detail.text(R.id.tvAssetName))
        assertEquals("Under Repair", detail.text(R.id.tvAssetStatus))
        assertEquals("LG 24MK600", detail.text(R.id.tvBrandModel))
        assertEquals("02-03-2023", detail.text(R.id.tvAssignedDate))
        // Of the optional rows, only Brand/Model is filled for this asset, so the other rows are
        // hidden. Edit shows because the asset isn't Returned.
        val rowsShown = listOf(R.id.layBrandModel, R.id.layPurchaseDate, R.id.layWarranty, R.id.layNotes, R.id.btnEdit)
            .map { detail.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false, false, true), rowsShown)
        // The history lists newest first: the top entry is the change from damaged to
        // under_repair.
        assertEquals(listOf("🔄", "⚠️", "📦"), detail.history().texts(R.id.tvLogIcon))
        assertEquals("Status changed from damaged to under_repair", detail.history().texts(R.id.tvLogDescription)[0])
    }

    @Test
    fun reportedIssueMarksTheAssetDamagedAndHeadsItsHistory() {
        signIn()
        // Asset 1 is the laptop, which starts with a single log, its assignment.
        val detail = openDetail(1, 1)
        detail.findViewById<Button>(R.id.btnReportIssue).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val description = dialog.findViewById<EditText>(R.id.etIssueDescription)
        assertEquals("Asset: Laptop (SN: LT-2024-0117)", dialog.findViewById<TextView>(R.id.tvAssetInfo).text)

        // A blank description is refused like an empty one: the field shows an error and the
        // dialog stays open.
        description.setText("   ")
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Please describe the issue", description.error)
        assertTrue(dialog.isShowing)

        description.setText("Hinge cracked")
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()
        // One wait covers all three effects of a reported issue: the dialog closes, a second log
        // appears at the top, and the status becomes Damaged.
        await { !dialog.isShowing && detail.history().childCount == 2 && detail.text(R.id.tvAssetStatus) == "Damaged" }
        assertEquals("Issue reported successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Issue reported: Hinge cracked", "Assigned Laptop (SN: LT-2024-0117)"),
            detail.history().texts(R.id.tvLogDescription))
        assertEquals("⚠️", detail.history().texts(R.id.tvLogIcon)[0])
    }

    @Test
    fun addedAssetWithItsPictureJoinsTheList() {
        signIn()
        // The list is paused as if the form covered it. Resuming it later must bring the new asset
        // into the list.
        val list = openList().pause()
        val form = openForm(Intent(list.get(), AddAssetActivity::class.java))
        assertEquals("Add Asset", form.text(R.id.tvTitle))
        assertEquals(View.GONE, form.findViewById<Button>(R.id.btnDelete).visibility)
        val type = form.findViewById<Spinner>(R.id.spinnerAssetType)
        // Position 2 of the types as served is the keyboard, so selecting it picks that type.
        assertEquals("⌨️ Keyboard", type.getItemAtPosition(2))
        type.setSelection(2)

        val serial = form.findViewById<EditText>(R.id.etSerialNumber)
        val assigned = form.findViewById<EditText>(R.id.etAssignedDate)
        // Validation goes field by field. An empty serial is flagged first, and an empty assigned
        // date only once the serial is filled.
        form.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Required", serial.error)
        serial.setText("KB-7781")
        form.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Required", assigned.error)

        // Tapping the date field opens a picker. Its positive button accepts the date preset
        // there, which must be today in dd-MM-yyyy.
        assigned.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { assigned.text.isNotEmpty() }
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        assertEquals(today, assigned.text.toString())

        // The gallery hands back a content URI; Robolectric serves its bytes.
        val picture = form.resources.openRawResource(R.drawable.ic_asset_placeholder).readBytes()
        val picked = Uri.parse("content://gallery/images/keyboard.png")
        // Robolectric's content resolver now serves the placeholder's bytes for this URI, so the
        // form can read the image and upload it.
        shadowOf(form.contentResolver).registerInputStreamSupplier(picked) { picture.inputStream() }
        form.findViewById<Button>(R.id.btnSelectImage).performClick()
        // Answers the picker intent the form started with RESULT_OK and the URI. The name shown is
        // keyboard.png, the last segment of the URI.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(picked))
        assertEquals("keyboard.png", form.text(R.id.tvImageName))

        form.submit("Asset Added")
        list.resume()
        val rows = list.get().findViewById<RecyclerView>(R.id.rvAssets)
        // This waits on the adapter count because a fourth row may not be attached yet. The new
        // asset gets id 4 and status New.
        await { rows.adapter!!.itemCount == 4 }
        val row = rows.row(3)
        assertEquals(listOf("Keyboard", "⌨️", "SN: KB-7781", "Assigned: $today", "New"),
            listOf(R.id.tvAssetName, R.id.tvAssetIcon, R.id.tvSerialNumber, R.id.tvAssignedDate, R.id.tvAssetStatus)
                .map { row.findViewById<TextView>(it).text.toString() })

        // The stored image URL must serve exactly the uploaded bytes.
        val stored = runBlocking { RetrofitClient.getInstance(form).getAssetDetails(4) }.body()!!.data
        assertArrayEquals(picture, URL(stored.asset_image).readBytes())
        val added = openDetail(4, 1)
        assertEquals("New", added.text(R.id.tvAssetStatus))
        assertEquals("Assigned Keyboard (SN: KB-7781)", added.history().texts(R.id.tvLogDescription)[0])

        // With the server out of reach the form gets no types, and a submit is refused.
        server.stop()
        // With the server stopped, loading types fails with an "Error:" toast and the type spinner
        // stays empty. A submit with the other fields filled is then refused, and the form stays
        // open.
        val offline = Robolectric.buildActivity(AddAssetActivity::class.java).setup().get()
        await { ShadowToast.getTextOfLatestToast().startsWith("Error:") }
        offline.findViewById<EditText>(R.id.etSerialNumber).setText("KB-7782")
        offline.findViewById<EditText>(R.id.etAssignedDate).setText(today)
        offline.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Select an asset type", ShadowToast.getTextOfLatestToast())
        assertFalse(offline.isFinishing)
    }

    @Test
    fun editFormShowsTheStoredAssetAndSavesTheChange() {
        signIn()
        // Asset 2 is the monitor, which has three logs before the edit.
        val shown = openDetail(2, 3)
        shown.findViewById<Button>(R.id.btnEdit).performClick()
        val form = openForm(shadowOf(shown).nextStartedActivity)
        assertEquals("Edit Asset", form.text(R.id.tvTitle))
        assertEquals(View.VISIBLE, form.findViewById<Button>(R.id.btnDelete).visibility)
        val type = form.findViewById<Spinner>(R.id.spinnerAssetType)
        val status = form.findViewById<Spinner>(R.id.spinnerAssetStatus)
        // The form shows the stored values, and the purchase date the asset lacks stays empty.
        assertEquals(listOf("🖥️ Monitor", "Under Repair", "LG 24MK600", "02-03-2023", ""),
            listOf(type.selectedItem, status.selectedItem, form.text(R.id.etBrandModel),
                form.text(R.id.etAssignedDate), form.text(R.id.etPurchaseDate)))

        // Status position 1 is Good, which the detail shows after saving.
        status.setSelection(1)
        form.findViewById<EditText>(R.id.etSerialNumber).setText("MN-2024-0990")
        // Clearing brand/model must hide that row on the detail screen.
        form.findViewById<EditText>(R.id.etBrandModel).setText("")
        form.submit("Asset Updated")

        // The edit adds two logs, so the history grows from three to five, with the new entries at
        // the top.
        val detail = openDetail(2, 5)
        assertEquals(listOf("Monitor", "Good", "MN-2024-0990"),
            listOf(R.id.tvAssetName, R.id.tvAssetStatus, R.id.tvSerialNumber).map { detail.text(it) })
        assertEquals(View.GONE, detail.findViewById<LinearLayout>(R.id.layBrandModel).visibility)
        assertEquals(listOf("🔢", "🔄"), detail.history().texts(R.id.tvLogIcon).take(2))
    }

    @Test
    fun deletedAssetsLeaveTheListUntilItIsEmpty() {
        signIn()
        val list = openList()
        val rows = list.get().findViewById<RecyclerView>(R.id.rvAssets)
        val empty = list.get().findViewById<LinearLayout>(R.id.emptyState)
        await { rows.childCount == 3 }
        // Deletes assets 1, 2 and 3 in turn through the edit form. After each delete, the resumed
        // list must show exactly the remaining names. After the last delete it must show the empty
        // state.
        for ((id, left) in listOf(1 to listOf("Monitor", "Headset"), 2 to listOf("Headset"), 3 to emptyList<String>())) {
            list.pause()
            val form = openForm(Intent(list.get(), AddAssetActivity::class.java).putExtra("asset_id", id))
            form.findViewById<Button>(R.id.btnDelete).performClick()
            await { form.isFinishing }
            assertEquals("Asset deleted", ShadowToast.getTextOfLatestToast())
            list.resume()
            await { if (left.isEmpty()) empty.visibility == View.VISIBLE else rows.texts(R.id.tvAssetName) == left }
        }
        // With no assets left, the RecyclerView itself is hidden, not merely empty.
        assertEquals(View.GONE, rows.visibility)
    }
}
