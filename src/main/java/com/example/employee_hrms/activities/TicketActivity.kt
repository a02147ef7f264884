/*
 * Shows a form for raising a support ticket above a list of the user's existing tickets. onCreate
 * wires the spinners, the list adapter and the submit handler, then starts the first loadTickets.
 * A submit sends a CreateTicketRequest. Only a response with status true resets the form and
 * reloads the list. loadTickets switches the screen among progress bar, list and empty state, and
 * passes results to TicketAdapter.updateData. The adapter turns each ticket's status into a label
 * and colour, shows any admin reply, and cuts the creation timestamp to its first ten characters.
 */
package com.example.employee_hrms.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.CreateTicketRequest
import com.example.employee_hrms.models.CreateTicketResponse
import com.example.employee_hrms.models.Ticket
import com.example.employee_hrms.models.TicketListResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketActivity : BaseActivity() {

    /**
     * The four lateinit fields are assigned in onCreate before loadTickets runs. loadTickets and
     * its callbacks read them, so calling it any earlier would throw.
     */
    private lateinit var rvTickets: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyState: LinearLayout
    /**
     * A single adapter instance lives for the whole activity. New results replace its list through
     * updateData instead of creating a new adapter.
     */
    private lateinit var adapter: TicketAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)
        setupBottomNav()

        val etSubject  = findViewById<EditText>(R.id.etSubject)
        val etMessage  = findViewById<EditText>(R.id.etMessage)
        val btnSubmit  = findViewById<Button>(R.id.btnSubmitTicket)
        val spinType   = findViewById<Spinner>(R.id.spinnerType)
        val spinPri    = findViewById<Spinner>(R.id.spinnerPriority)
        rvTickets      = findViewById(R.id.rvTickets)
        progressBar    = findViewById(R.id.progressBar)
        emptyState     = findViewById(R.id.emptyState)

        // ── RecyclerView ──────────────────────────────────────
        adapter = TicketAdapter(emptyList())
        rvTickets.layoutManager = LinearLayoutManager(this)
        rvTickets.adapter = adapter
        rvTickets.isNestedScrollingEnabled = false

        // ── Spinners ──────────────────────────────────────────
        spinType.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            listOf("Office", "Personal", "Technical", "Other")
        ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // The spinner strings are sent to the server exactly as shown. Index 0, "Low" here and
        // "Office" above, is what the form resets to.
        spinPri.adapter  = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            listOf("Low", "Medium", "High", "Urgent")
        ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // ── Submit button ─────────────────────────────────────
        btnSubmit.setOnClickListener {
            val subject     = etSubject.text.toString().trim()
            val description = etMessage.text.toString().trim()
            // selectedItem is the displayed string, so these values travel verbatim into the
            // request.
            val type        = spinType.selectedItem.toString()
            val priority    = spinPri.selectedItem.toString()

            // Subject is checked before description. The error marker is set without moving focus.
            if (subject.isEmpty()) {
                etSubject.error = "Enter subject"
                return@setOnClickListener
            }
            if (description.isEmpty()) {
                etMessage.error = "Enter description"
                return@setOnClickListener
            }

            // Disabling stops duplicate tickets from repeated taps while the request is pending.
            btnSubmit.isEnabled = false
            btnSubmit.text = "Submitting..."

            // Arguments are positional: subject, description, type, priority.
            val request = CreateTicketRequest(
                subject,
                description,
                type,
                priority
            )

            RetrofitClient.getInstance(this@TicketActivity).createTicket(request)
                .enqueue(object : Callback<CreateTicketResponse> {
                    override fun onResponse(
                        call: Call<CreateTicketResponse>,
                        response: Response<CreateTicketResponse>
                    ) {
                        // Restored on every response, so the button is usable again even after a
                        // server-side rejection.
                        btnSubmit.isEnabled = true
                        btnSubmit.text = "Submit Ticket"

                        if (response.isSuccessful && response.body() != null) {
                            val result = response.body()!!
                            Toast.makeText(this@TicketActivity, result.message, Toast.LENGTH_SHORT).show()
                            // When status is false, the typed input stays in place for a retry,
                            // and only the server message is shown.
                            if (result.status) {
                                etSubject.setText("")
                                etMessage.setText("")
                                spinType.setSelection(0)
                                spinPri.setSelection(0)
                                // The reload shows the new ticket without a manual refresh.
                                loadTickets()   // refresh after submit
                            }
                        } else {
                            Toast.makeText(this@TicketActivity, "Failed to submit ticket", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Network or conversion failure. The form keeps its contents.
                    override fun onFailure(call: Call<CreateTicketResponse>, t: Throwable) {
                        btnSubmit.isEnabled = true
                        btnSubmit.text = "Submit Ticket"
                        Toast.makeText(this@TicketActivity, "Error: ${t.message}", Toast.LENGTH_LONG).show()
                    }
                })
        }

        // The first load starts only after the adapter and views are ready.
        loadTickets()
    }

    // ─────────────────────────────────────────────────────────
    // LOAD TICKETS — called on launch and after every submit
    // ─────────────────────────────────────────────────────────
    fun loadTickets() {
        // Only the progress bar is visible while a request runs. The callbacks decide which of the
        // list or empty state to show again.
        progressBar.visibility = ProgressBar.VISIBLE
        rvTickets.visibility   = RecyclerView.GONE
        emptyState.visibility  = LinearLayout.GONE

        RetrofitClient.getInstance(this).getTickets()
            .enqueue(object : Callback<TicketListResponse> {
                override fun onResponse(
                    call: Call<TicketListResponse>,
                    response: Response<TicketListResponse>
                ) {
                    // The progress bar is hidden in both branches.
                    progressBar.visibility = ProgressBar.GONE
                    if (response.isSuccessful && response.body() != null) {
                        val tickets = response.body()!!.data
                        // An empty list shows the empty state and skips updateData, so the adapter
                        // keeps its old rows but they stay hidden.
                        if (tickets.isEmpty()) {
                            emptyState.visibility  = LinearLayout.VISIBLE
                            rvTickets.visibility   = RecyclerView.GONE
                        } else {
                            emptyState.visibility  = LinearLayout.GONE
                            rvTickets.visibility   = RecyclerView.VISIBLE
                            adapter.updateData(tickets)
                        }
                    } else {
                        // After a failed load both the list and the empty state remain hidden from
                        // the lines above, leaving only the toast.
                        Toast.makeText(this@TicketActivity, "Failed to load tickets", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<TicketListResponse>, t: Throwable) {
                    // As with an error response, neither the list nor the empty state is shown
                    // again.
                    progressBar.visibility = ProgressBar.GONE
                    Toast.makeText(this@TicketActivity, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
                }
            })
    }

    // ─────────────────────────────────────────────────────────
    // ADAPTER
    // ─────────────────────────────────────────────────────────
    inner class TicketAdapter(
        private var list: List<Ticket>
    ) : RecyclerView.Adapter<TicketAdapter.ViewHolder>() {

        /**
         * The reference is replaced, not copied, and notifyDataSetChanged rebinds every visible
         * row, since no finer change events are computed.
         */
        fun updateData(newList: List<Ticket>) {
            list = newList
            notifyDataSetChanged()
        }

        /**
         * Looks up each row's views once so that binding does not search the view tree again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView         = itemView.findViewById(R.id.tvTitle)
            val tvDesc: TextView          = itemView.findViewById(R.id.tvDesc)
            val tvAdminResponse: TextView = itemView.findViewById(R.id.tvAdminResponse)
            val tvStatus: TextView        = itemView.findViewById(R.id.tvStatus)
            val tvDate: TextView          = itemView.findViewById(R.id.tvDate)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // passed so layout params from ticket_item apply.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ticket_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // position always falls within list.size, as reported by getItemCount.
            val t = list[position]

            holder.tvTitle.text = t.title
            holder.tvDesc.text  = t.description

            // Show admin response if present
            if (!t.admin_response.isNullOrEmpty()) {
                // The else branch resets visibility because holders are recycled. Without it, a
                // row with no reply could show the reply text of a ticket bound earlier.
                holder.tvAdminResponse.visibility = TextView.VISIBLE
                holder.tvAdminResponse.text = "HR: ${t.admin_response}"
                holder.tvAdminResponse.setTextColor(
                    ContextCompat.getColor(this@TicketActivity, R.color.pending_color)
                )
            } else {
                holder.tvAdminResponse.visibility = TextView.GONE
            }

            // Status badge
            when (t.status.lowercase()) {
                "resolved" -> {
                    // Matching uses the lowercased status, so "Resolved" and "RESOLVED" both reach
                    // this branch.
                    holder.tvStatus.text = "Resolved"
                    holder.tvStatus.setTextColor(
                        ContextCompat.getColor(this@TicketActivity, R.color.approved_color)
                    )
                }
                "closed" -> {
                    holder.tvStatus.text = "Closed"
                    holder.tvStatus.setTextColor(
                        ContextCompat.getColor(this@TicketActivity, R.color.text_secondary)
                    )
                }
                "in_progress" -> {
                    holder.tvStatus.text = "In Progress"
                    holder.tvStatus.setTextColor(
                        ContextCompat.getColor(this@TicketActivity, R.color.colorPrimary)
                    )
                }
                "open" -> {
                    // "Opened" = admin has seen it, "Pending" = not yet seen
                    if (t.viewed_at != null) {
                        // viewed_at is consulted only for open tickets. Other statuses ignore it.
                        holder.tvStatus.text = "Opened"
                        holder.tvStatus.setTextColor(
                            ContextCompat.getColor(this@TicketActivity, R.color.colorPrimary)
                        )
                    } else {
                        holder.tvStatus.text = "Pending"
                        holder.tvStatus.setTextColor(
                            ContextCompat.getColor(this@TicketActivity, R.color.pending_color)
                        )
                    }
                }
                else -> {
                    // Any unlisted status is shown raw in gray. For example, "on_hold" appears as
                    // "on_hold".
                    holder.tvStatus.text = t.status
                    holder.tvStatus.setTextColor(android.graphics.Color.GRAY)
                }
            }

            // Date: slice to YYYY-MM-DD only
            val date = try {
                // Keeps characters 0 to 9, the date part of a timestamp in year-month-day form. A
                // string shorter than 10 characters throws StringIndexOutOfBoundsException, and
                // the catch shows it whole, so "abc" displays as "abc".
                t.created_at.substring(0, 10)
            } catch (e: Exception) {
                t.created_at
            }
            holder.tvDate.text = date
        }
    }
}
