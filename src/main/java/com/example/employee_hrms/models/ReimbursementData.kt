/*
 * Groups a list of Reimbursement records with one Summary object.
 */
package com.example.employee_hrms.models

data class ReimbursementData(
    val reimbursements: List<Reimbursement>,
    val summary: Summary
)
