/*
 * Shows the employee's task list with status counts, filter chips, scroll-driven paging and
 * dialogs to view a task or change its progress or status. onCreate looks up the views, builds the
 * adapter and a RecyclerView placed into a container, then gets the TaskViewModel and calls init
 * with this activity before observing it and asking for the first load. From then on the
 * ViewModel's LiveData drive the list, counts, spinner and toasts, while chip taps, scrolling and
 * dialog buttons call back into the ViewModel. currentStatus is the state shared by the chip
 * filter and the paging requests.
 */
package com.example.employee_hrms.activities

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.R
import com.example.employee_hrms.adapters.TaskAdapter
import com.example.employee_hrms.models.Task
import com.example.employee_hrms.models.TaskStats
import com.example.employee_hrms.viewmodel.TaskViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.slider.Slider

/**
 * Extends BaseActivity, which supplies setupBottomNav used by setupFooter.
 */
class TaskActivity : BaseActivity() {

    /**
     * Assigned in onCreate after the chip and scroll listeners are attached; those listeners run
     * only on user events after onCreate returns, so they always find it set.
     */
    private lateinit var viewModel: TaskViewModel
    /**
     * Created in setupRecyclerView; the scroll listener reads its itemCount to decide when to
     * request another page.
     */
    private lateinit var taskAdapter: TaskAdapter

    private lateinit var tvTotalCount: TextView
    private lateinit var tvPendingCount: TextView
    private lateinit var tvProgressCount: TextView
    private lateinit var tvCompletedCount: TextView
    /**
     * Empty host in the layout; the RecyclerView is built in code and added here.
     */
    private lateinit var tasksContainer: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    /**
     * Shown instead of recyclerView whenever the observed task list is empty; the two are always
     * toggled together.
     */
    private lateinit var emptyState: LinearLayout

    // Chips
    private lateinit var chipAll: Chip
    /**
     * Chips are recoloured as a group by updateChipSelection, so all four must be assigned before
     * any is tapped.
     */
    private lateinit var chipPending: Chip
    private lateinit var chipInProgress: Chip
    private lateinit var chipCompleted: Chip

    /**
     * Status filter sent with pagination requests: the one of the list shown, null for All.
     */
    private var currentStatus: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: initViews assigns the chip fields and tasksContainer that setupChips and
        // setupRecyclerView read, so it must run first.
        setContentView(R.layout.activity_task)

        setupHeader()
        setupFooter()
        initViews()
        setupChips()

        // ViewModelProvider returns the same instance across configuration changes, so loaded
        // tasks survive a rotation.
        viewModel = ViewModelProvider(this).get(TaskViewModel::class.java)
        viewModel.init(this)

        observeViewModel()
        // The first load passes no filter, while currentStatus starts as null, matching the All
        // chip.
        viewModel.loadTasks()
    }

    private fun setupHeader() {
        findViewById<View>(R.id.header)
    }

    private fun setupFooter() {
        setupBottomNav()
    }

    private fun initViews() {
        tvTotalCount = findViewById(R.id.tvTotalCount)
        tvPendingCount = findViewById(R.id.tvPendingCount)
        tvProgressCount = findViewById(R.id.tvProgressCount)
        tvCompletedCount = findViewById(R.id.tvCompletedCount)

        chipAll = findViewById(R.id.chipAll)
        chipPending = findViewById(R.id.chipPending)
        chipInProgress = findViewById(R.id.chipInProgress)
        chipCompleted = findViewById(R.id.chipCompleted)

        tasksContainer = findViewById(R.id.tasksContainer)
        progressBar = findViewById(R.id.progressBar)
        emptyState = findViewById(R.id.emptyState)

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        taskAdapter = TaskAdapter(
            onItemClick = { task -> showTaskDetailsDialog(task) },
            onUpdateProgress = { task -> showUpdateProgressDialog(task) },
            onUpdateStatus = { task -> showUpdateStatusDialog(task) }
        )

        // Vertical LinearLayoutManager; the scroll listener casts to this type, so changing it
        // would break that cast.
        recyclerView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@TaskActivity)
            adapter = taskAdapter
        }

        tasksContainer.addView(recyclerView)

        // Add pagination scroll listener
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = taskAdapter.itemCount
                // Requests a page once one of the last three items is visible: with 20 items and
                // last visible index 17, 17 >= 20 - 3 fires; with an empty list the position is
                // -1, and -1 >= -3 also holds. It fires on every scroll callback in that zone.
                if (lastVisibleItem >= totalItemCount - 3) {
                    // Pages are requested with currentStatus, the status of the list shown.
                    viewModel.loadTasks(currentStatus, isPagination = true)
                }
            }
        })
    }

    private fun observeViewModel() {
        // The empty state and the list swap visibility on each new list, including a list emptied
        // by a filter.
        viewModel.tasks.observe(this) { tasks ->
            taskAdapter.submitList(tasks)
            if (tasks.isEmpty()) {
                emptyState.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                emptyState.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }

        // A null stats value leaves the previous counts on screen.
        viewModel.stats.observe(this) { stats ->
            stats?.let { updateStats(it) }
        }

        viewModel.isLoading.observe(this) { isLoading ->
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // Non-null errors show as long toasts and success messages as short ones; null values are
        // ignored.
        viewModel.error.observe(this) { error ->
            error?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        }

        viewModel.successMessage.observe(this) { message ->
            message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Each chip sets currentStatus before loading so later paging requests keep the same filter;
     * these strings match statusOptions in showUpdateStatusDialog, though on_hold has no chip.
     */
    private fun setupChips() {
        chipAll.setOnClickListener {
            updateChipSelection(chipAll)
            currentStatus = null
            viewModel.loadTasks(null)
        }
        chipPending.setOnClickListener {
            updateChipSelection(chipPending)
            currentStatus = "pending"
            viewModel.loadTasks("pending")
        }
        chipInProgress.setOnClickListener {
            updateChipSelection(chipInProgress)
            currentStatus = "in_progress"
            viewModel.loadTasks("in_progress")
        }
        chipCompleted.setOnClickListener {
            updateChipSelection(chipCompleted)
            currentStatus = "completed"
            viewModel.loadTasks("completed")
        }
    }

    /**
     * Recolours all four chips on every tap: the selected one blue with white text, the rest gray,
     * so exactly one looks active.
     */
    private fun updateChipSelection(selectedChip: Chip) {
        val chips = listOf(chipAll, chipPending, chipInProgress, chipCompleted)
        chips.forEach { chip ->
            if (chip == selectedChip) {
                chip.chipBackgroundColor = ColorStateList.valueOf(resources.getColor(R.color.blue_500))
                chip.setTextColor(resources.getColor(android.R.color.white))
            } else {
                chip.chipBackgroundColor = ColorStateList.valueOf(resources.getColor(R.color.gray_200))
                chip.setTextColor(resources.getColor(R.color.gray_700))
            }
        }
    }

    /**
     * Writes the four counters from TaskStats as plain numbers.
     */
    private fun updateStats(stats: TaskStats) {
        tvTotalCount.text = stats.total.toString()
        tvPendingCount.text = stats.pending.toString()
        tvProgressCount.text = stats.inProgress.toString()
        tvCompletedCount.text = stats.completed.toString()
    }

    /**
     * Read-only view of one task, opened from an item tap through the adapter's onItemClick.
     */
    private fun showTaskDetailsDialog(task: Task) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_task_details, null)

        dialogView.findViewById<TextView>(R.id.tvTaskTitle).text = task.title
        dialogView.findViewById<TextView>(R.id.tvTaskDescription).text = task.description

        val tvPriority = dialogView.findViewById<TextView>(R.id.tvPriority)
        tvPriority.text = "Priority: ${task.priorityBadge}"

        val tvStatus = dialogView.findViewById<TextView>(R.id.tvStatus)
        tvStatus.text = "Status: ${task.statusBadge}"

        val tvDueDate = dialogView.findViewById<TextView>(R.id.tvDueDate)
        tvDueDate.text = "Due Date: ${task.dueDateFormatted}"

        val tvProgress = dialogView.findViewById<TextView>(R.id.tvProgress)
        tvProgress.text = "${task.progressPercentage}%"

        // A task with no assigner shows "N/A".
        dialogView.findViewById<TextView>(R.id.tvAssignedBy).text =
            "Assigned by: ${task.assignedBy?.name ?: "N/A"}"

        // The bar and the text above it both show progressPercentage, so they always agree.
        val progressIndicator = dialogView.findViewById<LinearProgressIndicator>(R.id.progressIndicator)
        progressIndicator.progress = task.progressPercentage

        val employeeRemarks = task.employeeRemarks
        // Remarks and problem rows are made visible only when their text is non-empty; otherwise
        // their visibility stays as the layout defines it.
        if (!employeeRemarks.isNullOrEmpty()) {
            val tvRemarks = dialogView.findViewById<TextView>(R.id.tvRemarks)
            tvRemarks.text = "Your Remarks: ${task.employeeRemarks}"
            tvRemarks.visibility = View.VISIBLE
        }

        val problemDescription = task.problemDescription
        if (!problemDescription.isNullOrEmpty()) {
            val tvProblem = dialogView.findViewById<TextView>(R.id.tvProblem)
            tvProblem.text = "Problem: ${task.problemDescription}"
            tvProblem.visibility = View.VISIBLE
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle("Task Details")
            .setView(dialogView)
            .setPositiveButton("Close") { dialog, _ -> dialog.dismiss() }
            .create()

        dialog.show()
    }

    /**
     * Lets the employee move progress with a slider and add remarks and a problem note, sent
     * together on Update.
     */
    private fun showUpdateProgressDialog(task: Task) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_progress, null)

        val progressSlider = dialogView.findViewById<Slider>(R.id.progressSlider)
        val tvProgressValue = dialogView.findViewById<TextView>(R.id.tvProgressValue)
        val etRemarks = dialogView.findViewById<EditText>(R.id.etRemarks)
        val etProblem = dialogView.findViewById<EditText>(R.id.etProblem)

        // A Material Slider rejects a value outside its range or off its step size, so
        // progressPercentage must fit the range set in the layout.
        progressSlider.value = task.progressPercentage.toFloat()
        tvProgressValue.text = "${task.progressPercentage}%"

        // The listener only updates the label; the slider value is read once, when Update is
        // pressed.
        progressSlider.addOnChangeListener { _, value, _ ->
            tvProgressValue.text = "${value.toInt()}%"
        }

        AlertDialog.Builder(this)
            .setTitle("Update Progress")
            .setView(dialogView)
            .setPositiveButton("Update") { _, _ ->
                val progress = progressSlider.value.toInt()
                // Blank fields give empty strings, not null, so updateProgress always receives two
                // strings.
                val remarks = etRemarks.text.toString()
                val problem = etProblem.text.toString()
                // Cancel sends nothing; only this button reaches the ViewModel.
                viewModel.updateProgress(task.id, progress, remarks, problem)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showUpdateStatusDialog(task: Task) {
        // Parallel arrays: a label and its status value share an index, so both must change
        // together.
        val statusOptions = arrayOf("pending", "in_progress", "on_hold", "completed")
        val statusLabels = arrayOf("Pending", "In Progress", "On Hold", "Completed")

        // For example, "on_hold" gives index 2 and pre-checks "On Hold"; picking "Completed" sets
        // 3 and sends "completed". An unknown status gives -1.
        var selectedIndex = statusOptions.indexOf(task.status)

        AlertDialog.Builder(this)
            .setTitle("Update Status")
            .setSingleChoiceItems(statusLabels, selectedIndex) { _, which ->
                selectedIndex = which
            }
            .setPositiveButton("Update") { _, _ ->
                // Nothing selected when the current status is not one of the options
                if (selectedIndex >= 0) {
                    // If the user presses Update without changing the choice, the current status
                    // is sent again.
                    viewModel.updateStatus(task.id, statusOptions[selectedIndex], null)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        emptyState.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    // Response Models
    data class TaskResponse(
        val success: Boolean,
        val data: List<Task>?,
        val meta: PaginationMeta?,
        val stats: TaskStats?,
        val message: String?
    )

    /**
     * Paging details for a task list, with snake_case property names.
     */
    data class PaginationMeta(
        val current_page: Int,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    )

    /**
     * Success flag with an optional message, for calls that return no data.
     */
    data class CommonResponse(
        val success: Boolean,
        val message: String?
    )
}
