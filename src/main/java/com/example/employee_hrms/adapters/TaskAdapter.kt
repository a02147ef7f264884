/*
 * Shows Task items as rows in a RecyclerView, filling each row from one task's fields and choosing
 * the badge backgrounds from its priority and status strings. ListAdapter diffs each submitted
 * list with DIFF_CALLBACK on a background thread, then binds only the rows that changed. The three
 * buttons on a row pass the bound task to the callbacks given to the constructor, and the adapter
 * itself never changes a task.
 */
package com.example.employee_hrms.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.R
import com.example.employee_hrms.models.Task

class TaskAdapter(
    private val onItemClick: (Task) -> Unit,
    private val onUpdateProgress: (Task) -> Unit,
    private val onUpdateStatus: (Task) -> Unit
) : ListAdapter<Task, TaskAdapter.TaskViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Task>() {
            // Rows are matched by id, so a task that keeps id 7 while its progress goes from 40 to
            // 60 is redrawn in place rather than removed and inserted again.
            override fun areItemsTheSame(oldItem: Task, newItem: Task): Boolean = oldItem.id == newItem.id
            // Uses Task's equals, so any change that equals sees, such as a new status, rebinds
            // the row.
            override fun areContentsTheSame(oldItem: Task, newItem: Task): Boolean = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        // Passing parent lets the layout's params apply, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_task, parent, false)
        return TaskViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        // getItem reads from the list most recently submitted, so position is only meaningful
        // against that list.
        holder.bind(getItem(position))
    }

    /**
     * Declared inner so the click listeners set in bind can reach the adapter's callbacks.
     */
    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder, and the holder is reused for many tasks as rows
         * scroll.
         */
        private val tvTaskTitle: TextView = itemView.findViewById(R.id.tvTaskTitle)
        private val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        private val tvPriority: TextView = itemView.findViewById(R.id.tvPriority)
        private val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        private val tvDueDate: TextView = itemView.findViewById(R.id.tvDueDate)
        private val tvProgress: TextView = itemView.findViewById(R.id.tvProgress)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        private val tvOverdueWarning: TextView = itemView.findViewById(R.id.tvOverdueWarning)
        private val btnView: Button = itemView.findViewById(R.id.btnView)
        private val btnProgress: Button = itemView.findViewById(R.id.btnProgress)
        private val btnStatus: Button = itemView.findViewById(R.id.btnStatus)

        /**
         * Every view, background and visibility is set on each call, because a recycled holder
         * still shows the previous task's values. Any priority other than urgent, high or medium
         * gets the low background, and any status other than the three listed gets the rejected
         * background; the match is exact, so "Urgent" also falls through.
         */
        fun bind(task: Task) {
            // Set data
            tvTaskTitle.text = task.title
            tvDescription.text = task.description
            tvPriority.text = task.priorityBadge
            tvStatus.text = task.statusBadge
            tvDueDate.text = "Due: " + task.dueDateFormatted
            // For example, a progressPercentage of 45 shows "45%" and moves the bar to 45.
            tvProgress.text = "${task.progressPercentage}%"
            progressBar.setProgress(task.progressPercentage)
            // Both branches are set so a recycled row from an overdue task does not keep the
            // warning.
            tvOverdueWarning.visibility = if (task.isOverdue) View.VISIBLE else View.GONE

            // Set priority badge color
            when (task.priority) {
                "urgent" -> tvPriority.setBackgroundResource(R.drawable.bg_priority_urgent)
                "high" -> tvPriority.setBackgroundResource(R.drawable.bg_priority_high)
                "medium" -> tvPriority.setBackgroundResource(R.drawable.bg_priority_medium)
                else -> tvPriority.setBackgroundResource(R.drawable.bg_priority_low)
            }

            // Set status badge color
            when (task.status) {
                "pending" -> tvStatus.setBackgroundResource(R.drawable.bg_status_pending)
                "in_progress" -> tvStatus.setBackgroundResource(R.drawable.bg_status_progress)
                "completed" -> tvStatus.setBackgroundResource(R.drawable.bg_status_completed)
                else -> tvStatus.setBackgroundResource(R.drawable.bg_status_rejected)
            }

            // Set up click listeners
            btnView.setOnClickListener { onItemClick(task) }
            // The listener is replaced on every bind, so a click always reports the task now shown
            // rather than one the holder showed earlier.
            btnProgress.setOnClickListener { onUpdateProgress(task) }
            btnStatus.setOnClickListener { onUpdateStatus(task) }
        }
    }
}
