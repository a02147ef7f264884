/*
 * Declares the server's HTTP endpoints, which Retrofit turns into calls against the base URL that
 * RetrofitClient supplies. Methods that return Call are run by the caller with execute or enqueue.
 * Suspend methods returning Response run inside a coroutine and leave the caller to check the
 * status code and body. Multipart endpoints send each text field as a named RequestBody part and
 * each file as a MultipartBody.Part. JSON bodies go through the Gson converter.
 */
package com.example.employee_hrms.api

import com.example.employee_hrms.models.ApplyLeaveRequest
import com.example.employee_hrms.models.AssetListResponse
import com.example.employee_hrms.models.AssetLogResponse
import com.example.employee_hrms.models.AssetSingleResponse
import com.example.employee_hrms.models.AssetTypeResponse
import com.example.employee_hrms.models.AttendanceResponse
import com.example.employee_hrms.models.ChangePasswordRequest
import com.example.employee_hrms.models.CommonResponse
import com.example.employee_hrms.models.CreateTicketRequest
import com.example.employee_hrms.models.CreateTicketResponse
import com.example.employee_hrms.models.ExpenseHistoryResponse
import com.example.employee_hrms.models.ExpenseResponse
import com.example.employee_hrms.models.GenericResponse
import com.example.employee_hrms.models.LeaveBalanceResponse
import com.example.employee_hrms.models.LeaveHistoryResponse
import com.example.employee_hrms.models.LoginRequest
import com.example.employee_hrms.models.LoginResponse
import com.example.employee_hrms.models.NotificationResponse
import com.example.employee_hrms.models.ProfileResponse
import com.example.employee_hrms.models.ReimbursementResponse
import com.example.employee_hrms.models.SalaryResponse
import com.example.employee_hrms.models.TaskDetailResponse
import com.example.employee_hrms.models.TaskResponse
import com.example.employee_hrms.models.TaskStatsResponse
import com.example.employee_hrms.models.TicketListResponse
import com.example.employee_hrms.models.UpdateProgressRequest
import com.example.employee_hrms.models.UpdateProgressResponse
import com.example.employee_hrms.models.UpdateStatusRequest
import com.example.employee_hrms.models.UpdateStatusResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * The request body is serialized to JSON by the Gson converter factory.
     */
    @POST("login")
    fun login(
        @Body request: LoginRequest
    ): Call<LoginResponse>

    /**
     * The caller passes the whole header value including the "Bearer " prefix, as
     * TokenAuthenticator does. TokenAuthenticator calls this through the refresh instance, so a
     * 401 here does not re-enter the authenticator.
     */
    @POST("refresh")
    fun refreshToken(
        @Header("Authorization") token: String
    ): Call<LoginResponse>

    @GET("profile")
    fun getProfile(): Call<ProfileResponse>

    @Multipart
    @POST("update-profile-image")
    fun updateProfileImage(
        @Part profile_image: MultipartBody.Part
    ): Call<ProfileResponse>

    @GET("paidleave-summary")
    fun getLeaveBalance(): Call<LeaveBalanceResponse>

    /**
     * The page number is sent as a query parameter, for example leave-history?page=2.
     */
    @GET("leave-history")
    fun getLeaveHistory(
        @Query("page") page: Int
    ): Call<LeaveHistoryResponse>
    @GET("notifications")
    fun getNotifications(): Call<NotificationResponse>

    /**
     * All five text fields and bill_image are non-null, so an expense cannot be sent without an
     * image.
     */
    @Multipart
    @POST("expenses-store")
    fun submitExpense(@Part("title") title: RequestBody,
                      @Part("description") description: RequestBody,
                      @Part("amount") amount: RequestBody,
                      @Part("expense_date") expenseDate: RequestBody,
                      @Part("payment_method") paymentMethod: RequestBody,
                      @Part bill_image: MultipartBody.Part): Call<ExpenseResponse>

    /**
     * Takes the same fields as expenses-store except payment_method, and the image is required
     * here as well.
     */
    @Multipart
    @POST("reimbursements")
    fun submitReimbursement(@Part("title") title: RequestBody,
                            @Part("description") description: RequestBody,
                            @Part("amount") amount : RequestBody,
                            @Part("expense_date") expenseDate : RequestBody,
        @Part bill_image: MultipartBody.Part): Call<ReimbursementResponse>

    /**
     * The password request goes as a JSON body and the reply is read as CommonResponse.
     */
    @POST("update-password")
    fun updatePassword(@Body request: ChangePasswordRequest): Call<CommonResponse>

    /**
     * A null status is left out of the query string.
     */
    @GET("expenses-get")
    suspend fun getExpenseHistory(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("status") status: String?
    ): Response<ExpenseHistoryResponse>

    /**
     * As with expense history, a null status is dropped from the query, and the reply reuses the
     * type that submitReimbursement returns.
     */
    @GET("reimbursements-get")
    suspend fun getReimbursementHistory(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("status") status: String?
    ): Response<ReimbursementResponse>

    @GET("assets")
    suspend fun getMyAssets(): Response<AssetListResponse>

    /**
     * The id is placed into the path, for example assets/12.
     */
    @GET("assets/{id}")
    suspend fun getAssetDetails(@Path("id") id: Int): Response<AssetSingleResponse>

    /**
     * Retrofit skips a null part, so the optional fields and assetImage may be null and the asset
     * is sent without them.
     */
    @POST("assets")
    @Multipart
    suspend fun addAsset(
        @Part("asset_name") assetName: RequestBody,
        @Part("serial_number") serialNumber: RequestBody,
        @Part("brand_model") brandModel: RequestBody?,
        @Part("purchase_date") purchaseDate: RequestBody?,
        @Part("warranty_until") warrantyUntil: RequestBody?,
        @Part("asset_status") assetStatus: RequestBody,
        @Part("assigned_date") assignedDate: RequestBody,
        @Part("notes") notes: RequestBody?,
        @Part assetImage: MultipartBody.Part?
    ): Response<AssetSingleResponse>

    /**
     * Edits go as a multipart POST to the asset's path. Unlike addAsset, assigned_date may be null
     * here, and it comes before assetStatus in the parameter order. Callers pass these by
     * position, so the order must be followed exactly.
     */
    @POST("assets/{id}")
    @Multipart
    suspend fun updateAsset(
        @Path("id") assetId: Int,
        @Part("asset_name") assetName: RequestBody,
        @Part("serial_number") serialNumber: RequestBody,
        @Part("brand_model") brandModel: RequestBody?,
        @Part("purchase_date") purchaseDate: RequestBody?,
        @Part("warranty_until") warrantyUntil: RequestBody?,
        @Part("assigned_date") assignedDate: RequestBody?,
        @Part("asset_status") assetStatus: RequestBody,
        @Part("notes") notes: RequestBody?,
        @Part assetImage: MultipartBody.Part?
    ): Response<AssetSingleResponse>

    /**
     * The map is sent as a flat JSON object of string keys and values.
     */
    @POST("assets/{id}/report-issue")
    suspend fun reportAssetIssue(
        @Path("id") id: Int,
        @Body request: Map<String, String>
    ): Response<GenericResponse>

    /**
     * Sends a DELETE to the asset's path and reads the reply as GenericResponse.
     */
    @DELETE("assets/{id}")
    suspend fun deleteAsset(@Path("id") id: Int): Response<GenericResponse>

    @GET("assets/types/list")
    suspend fun getAssetTypes(): Response<AssetTypeResponse>

    @GET("assets/{id}/logs")
    suspend fun getAssetLogs(@Path("id") id: Int): Response<AssetLogResponse>

    /**
     * Month and year are both required query parameters.
     */
    @GET("attendance/monthly")
    suspend fun getMonthlyAttendance(
        @Query("month") month: Int,
        @Query("year") year: Int
    ): Response<AttendanceResponse>

    // Tasks API
    @GET("my-tasks")
    suspend fun getMyTasks(
        @Query("status") status: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<TaskResponse>

    /**
     * Unlike getMyTasks, the task stats, details and updates below return Call, so they are run
     * with execute or enqueue rather than from a coroutine.
     */
    @GET("my-tasks/stats")
    fun getTaskStats(): Call<TaskStatsResponse>

    @GET("tasks/{id}")
    fun getTaskDetails(@Path("id") id: Int): Call<TaskDetailResponse>

    /**
     * The task id goes in the path and the new progress in the JSON body.
     */
    @POST("tasks/{id}/update-progress")
    fun updateTaskProgress(
        @Path("id") id: Int,
        @Body request: UpdateProgressRequest
    ): Call<UpdateProgressResponse>

    @POST("tasks/{id}/update-status")
    fun updateTaskStatus(
        @Path("id") id: Int,
        @Body request: UpdateStatusRequest
    ): Call<UpdateStatusResponse>

    /**
     * leave_id is sent as a text part next to the image part.
     */
    @Multipart
    @POST("leave/upload-proof")
    fun uploadProof(
        @Part("leave_id") leaveId: RequestBody,
        @Part proof_image: MultipartBody.Part
    ): Call<GenericResponse>

    @GET("tickets-fetch")
    fun getTickets(): Call<TicketListResponse>

    @POST("tickets")
    fun createTicket(@Body request: CreateTicketRequest): Call<CreateTicketResponse>
    /**
     * When month or year is null, Retrofit leaves that parameter out of the query string.
     */
    @GET("salary/my")
    suspend fun getMySalary(
        @Query("month") month: Int?,
        @Query("year") year: Int?
    ): Response<SalaryResponse>

    /**
     * The map is sent as a JSON object.
     */
    @POST("save-fcm-token")
    fun saveFcmToken(@Body body: Map<String, String>): Call<GenericResponse>

    @POST("leave/apply")
    fun applyLeave(@Body request: ApplyLeaveRequest): Call<CommonResponse>

}
