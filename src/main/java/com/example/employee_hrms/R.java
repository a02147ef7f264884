package com.example.employee_hrms;

public final class R {
    private R() {
    }
    /**
     * Class Attribute from styles
     */
    public static final class style {
        public static int Theme_Employee_hrms = 2131886644;
        public static int CalendarDayAbsent = 2131886368;
        public static int CalendarDayBase = 2131886369;
        public static int CalendarDayLeave = 2131886370;
        public static int CalendarDayPresent = 2131886371;
        public static int CalendarDayText = 2131886372;
        public static int CalendarStatusAbsent = 2131886373;
        public static int CalendarStatusLeave = 2131886374;
        public static int CalendarStatusPresent = 2131886375;
        public static int AppEditText = 2131886091;
        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;
        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
        private mipmap() {
        }
    }

    /**
     * Class Attribute from xml
     */
    public static final class layout {
        public static int activity_expenses_history = 2131427362;
        public static int ticket_item = 2131427474;
        public static int dialog_report_issue = 2131427396;
        public static int activity_notifications = 2131427367;
        public static int activity_ticket = 2131427375;
        public static int activity_reimbursement_history = 2131427370;
        public static int activity_reimbursement = 2131427369;
        public static int activity_assets = 2131427358;
        public static int dialog_change_password = 2131427394;
        public static int activity_asset_detail = 2131427357;
        public static int item_reimbursement_history = 2131427406;
        public static int activity_settings = 2131427372;
        public static int dialog_update_progress = 2131427399;
        public static int item_task = 2131427407;
        public static int activity_profile = 2131427368;
        public static int calendar_day_item = 2131427377;
        public static int layout_salary_pdf = 2131427412;
        public static int activity_task = 2131427374;
        public static int activity_leave_history = 2131427365;
        public static int activity_login = 2131427366;
        public static int activity_leave = 2131427364;
        public static int calendar_day_empty = 2131427376;
        public static int activity_expenses = 2131427361;
        public static int item_leave_card = 2131427404;
        public static int layout_header = 2131427411;
        public static int activity_dashboard = 2131427360;
        public static int item_asset = 2131427402;
        public static int item_asset_log = 2131427403;
        public static int activity_id_card = 2131427363;
        public static int activity_splash = 2131427373;
        public static int layout_card_back = 2131427408;
        public static int activity_attendance = 2131427359;
        public static int dialog_submit_response = 2131427397;
        public static int item_paid_leave_log = 2131427405;
        public static int layout_footer = 2131427410;
        public static int activity_add_asset = 2131427356;
        public static int dialog_task_details = 2131427398;
        public static int layout_card_front = 2131427409;
        public static int activity_salary = 2131427371;
        private layout() {
        }
    }

    public static final class drawable {
        public static int table_border=2131165511;
        public static int cell_border=2131165351;
        public static int stats_card_weekoff=2131165510;
        public static int stats_card_halfday=2131165505;
        public static int ic_chevron_right = 2131165400;
        public static int stats_card_red = 2131165509;
        public static int asset_icon_bg = 2131165304;
        public static int btn_neumorphic = 2131165327;
        public static int edittext_border = 2131165377;
        public static int card_background=2131165349;
        public static int stats_card_orange = 2131165507;
        public static int btn_gradient = 2131165326;
        public static int ic_default_avatar = 2131165404;
        public static int stats_card_holiday = 2131165506;
        public static int ic_back = 2131165390;
        public static int ic_launcher_background = 2131165412;
        public static int ic_barcode = 2131165391;
        public static int button_history_background = 2131165334;
        public static int calendar_day_empty=2131165339;
        public static int ic_edit = 2131165405;
        public static int ic_add = 2131165386;
        public static int ic_history = 2131165409;
        public static int stats_card_green=2131165504;
        public static int bg_white_simple=2131165320;
        public static int ic_attachment = 2131165389;
        public static int ic_company_logo = 2131165403;
        public static int bg_priority_medium=2131165314;
        public static int bg_priority_urgent=2131165315;
        public static int bg_priority_high=2131165312;
        public static int bg_gradient = 2131165309;

        public static int ic_profile_placeholder = 2131165425;
        public static int ic_empty_history = 2131165407;
        public static int ic_lock = 2131165414;
        public static int bg_modern_gradient = 2131165311;
        public static int ic_email = 2131165406;
        public static int filter_pending_selector = 2131165381;
        public static int bg_leave_duration = 2131165310;
        public static int card_bg = 2131165350;
        public static int filter_selected_bg = 2131165383;
        public static int filter_default_bg = 2131165380;
        public static int bg_priority_low=2131165313;

        public static int ic_stat_name = 2131165427;
        public static int filter_approved_selector = 2131165379;
        public static int ic_notifications_none = 2131165422;
        public static int btn_ripple = 2131165332;
        public static int filter_rejected_selector = 2131165382;
        public static int spinner_border = 2131165503;
        public static int calendar_day_present = 2131165345;
        public static int calendar_day_paid_leave_bg=2131165344;
        public static int button_rounded = 2131165335;

        public static int spinner_background = 2131165502;

        public static int bg_status_pending = 2131165317;
        public static int calendar_day_absent = 2131165336;
        public static int calendar_day_halfday_bg = 2131165340;
        public static int calendar_day_leave_bg = 2131165343;
        public static int calendar_day_bg = 2131165338;
        public static int ic_calendar = 2131165392;
        public static int ic_id_card = 2131165410;
        public static int card_back_gradient = 2131165348;

        public static int border_input = 2131165321;

        public static int bg_status_completed = 2131165316;
        public static int ic_chevron_left = 2131165399;

        public static int button_border = 2131165333;

        public static int bg_status_progress = 2131165318;
        public static int bg_status_rejected = 2131165319;
        public static int bg_card_shadow = 2131165307;
        public static int ic_empty_tasks = 2131165408;
        public static int stats_card_paidleave=2131165508;
        public static int calendar_day_holiday_bg=2131165341;
        public static int calendar_day_weekoff_bg=2131165347;
        public static int filter_all_selector = 2131165378;
        public static int calendar_day_absent_bg = 2131165337;
        public static int bg_circle_white = 2131165308;
        public static int calendar_day_leave = 2131165342;
        public static int calendar_day_present_bg = 2131165346;
        public static int circle_bg = 2131165352;
        public static int ic_asset_placeholder = 2131165388;
        public static int ic_launcher_foreground = 2131165413;
        public static int icon_button_background = 2131165428;
        public static int row_border = 2131165501;
        private drawable() {
        }
    }

    /**
     * Class Attribute for all id
     */
    public static final class id {
        public static int txtAbsentCount=2131231448;
        public static int txtHalfDayCount=2131231453;
        public static int cardHoliday=2131230857;
        public static int txtHolidayCount=2131231454;
        public static int cardHalfDay=2131230856;


        public static int btnViewIdCard=2131230845;
        public static int layoutAdvance=2131231054;
        public static int btnDownload=2131230823;
        public static int etMessage=2131230964;
        public static int txtMonthYear=2131231456;
        public static int calendarGrid=2131230848;
        public static int txtPresentCount=2131231461;
        public static int cardPresent=2131230860;
        public static int tvPaidLeave=2131231426;
        public static int modalPaidLeaveLogs=2131231101;
        public static int tvPresent=2131231430;
        public static int tvAbsent=2131231377;

        public static int btnPrevMonth=2131230832;
        public static int tvProgressCount=2131231434;
        public static int ivCompanyLogo=2131231040;
        public static int tvHalfDay=2131231409;
        public static int rvPaidLeaveLogs=2131231242;
        public static int btnNextMonth=2131230830;
        public static int txtPaidLeaveCount=2131231458;
        public static int cardAbsent=2131230850;
        public static int tvSerialNumber=2131231438;
        public static int scannerDetails=2131231249;
        public static int pendingAmount=2131231206;
        public static int btnIdCard = 2131230826;
        public static int btnUploadProof=2131230843;
        public static int btnHistory = 2131230825;
        public static int txtWeekOffCount=2131231462;
        public static int txtPayrollDate=2131231459;
        public static int tvAmount=2131231381;
        public static int tvNoData=2131231421;
        public static int cardPending=2131230859;
        public static int cardWeekOff=2131230863;
        public static int navProfile = 2131231139;
        public static int spinnerPriority=2131231291;
        public static int etCvv=2131230956;
        public static int txtPhone = 2131231460;
        public static int btnChangePassword = 2131230819;
        public static int swipeRefresh=2131231318;
        public static int etWarrantyUntil = 2131230977;
        public static int emptyState=2131230942;
        public static int tvBrandModel=2131231390;
        public static int cashDetails=2131230864;
        public static int tvDueDate=2131231400;
        public static int cardCompleted = 2131230852;
        public static int tvUserName=2131231445;
        public static int rvAssets=2131231240;
        public static int tasksContainer =2131231335;
        public static int btnLogout = 2131230829;
        public static int btnSubmit=2131230840;
        public static int txtJoiningDate=2131231455;
        public static int etFromDate = 2131230961;
        public static int etTitle = 2131230974;
        public static int btnEdit=2131230824;
        public static int txtEmail = 2131231451;
        public static int tvCompletedCount=2131231391;
        public static int spinnerYear=2131231293;
        public static int tvGross=2131231408;
        public static int btnReportIssue = 2131230835;
        public static int btnLeaveHistory = 2131230827;
        public static int etBeneficiaryName = 2131230950;
        public static int spinnerLeaveType=2131231288;
        public static int tvTaskDescription=2131231440;
        public static int quickActionsContainer = 2131231221;
        public static int btnViewPaidLeaveLogs=2131230846;
        public static int dateRangeText=2131230906;
        public static int spinnerMonth=2131231289;
        public static int navProfileIcon = 2131231140;
        public static int layPurchaseDate = 2131231051;
        public static int btnRejected=2131230834;
        public static int etAmount = 2131230948;
        public static int progressLogs=2131231217;
        public static int btnSubmitTicket = 2131230842;
        public static int etReason = 2131230970;
        public static int tvTitle=2131231442;
        public static int recyclerView = 2131231226;
        public static int btnSelectImage=2131230838;
        public static int btnAll = 2131230815;
        public static int tvPendingCount=2131231428;
        public static int etEmail = 2131230958;
        public static int pdfPayDate = 2131231199;
        public static int cardFront=2131230855;
        public static int scrollView=2131231254;
        public static int progressIndicator=2131231216;
        public static int tvNetSalary=2131231420;
        public static int rejectedAmount=2131231227;
        public static int tvOverdueWarning = 2131231424;
        public static int tvEmpCode=2131231403;
        public static int tvImageName=2131231410;
        public static int header=2131231009;
        public static int approvedCount = 2131230798;
        public static int tvDesc=2131231396;
        public static int cardDetails=2131230854;
        public static int tvEmployeeName=2131231405;
        public static int cardTotal=2131230862;
        public static int upiDetails = 2131231471;
        public static int tvDate=2131231395;
        public static int bankDetails=2131230806;
        public static int txtDepartment=2131231449;
        public static int tvAvailableLeaves = 2131231388;
        public static int etRemarks = 2131230971;
        public static int btnClearImage=2131230820;
        public static int navHome = 2131231133;
        public static int etCurrentPassword=2131230955;
        public static int txtDesignation=2131231450;
        public static int etSerialNumber = 2131230972;
        public static int pdfEmpId = 2131231191;
        public static int tvContact=2131231392;
        public static int progressBar = 2131231215;
        public static int txtEmployee_id=2131231452;
        public static int etPassword = 2131230967;
        public static int etPurchaseDate = 2131230969;
        public static int etAccountNumber=2131230947;
        public static int etNotes = 2131230966;
        public static int spinnerLeaveDuration=2131231287;
        public static int btnSubmitPassword=2131230841;
        public static int bottomNav = 2131230813;
        public static int btnProgress=2131230833;
        public static int tvDescription = 2131231397;
        public static int tvTotalCount=2131231443;
        public static int navHomeText=2131231135;
        public static int ivQrCodeBack=2131231045;
        public static int statusIcon=2131231312;
        public static int createdAtText=2131230901;
        public static int tvAdminResponse=2131231379;
        public static int etDescription=2131230957;
        public static int totalAmount=2131231366;
        public static int navLeave = 2131231136;
        public static int pendingCount=2131231207;
        public static int reasonText=2131231224;
        public static int pdfTotalDeductions=2131231204;
        public static int txtName=2131231457;
        public static int etUpiId = 2131230976;
        public static int tvProgress=2131231433;
        public static int etToDate = 2131230975;
        public static int btnCloseModal=2131230821;
        public static int approvedAmount=2131230797;
        public static int btnDelete=2131230822;
        public static int tvProgressValue = 2131231435;
        public static int tvAddress=2131231378;
        public static int btnRotate = 2131230836;
        public static int btnStatus = 2131230839;
        public static int etBrandModel = 2131230951;
        public static int navHomeIcon=2131231134;
        public static int cardPaidLeave=2131230858;
        public static int progressSlider=2131231218;
        public static int pdfNet=2131231198;
        public static int navProfileText=2131231141;
        public static int tvDesignation=2131231399;
        public static int btnScanQR = 2131230837;
        public static int navLeaveIcon=2131231137;
        public static int pdfEmpName=2131231192;
        public static int ivQrCode = 2131231044;
        public static int navSettingsText=2131231144;
        public static int tvLogAmount=2131231412;
        public static int totalCount=2131231367;
        public static int tvTaskTitle=2131231441;
        public static int leaveDurationText = 2131231058;
        private id() {
        }

        public static int statusText=2131231313;
        public static int etAssignedDate=2131230949;
        public static int navLeaveText=2131231138;
        public static int profileImage=2131231214;
        public static int pdfGross = 2131231195;
        public static int pdfEsi=2131231193;
        public static int tvTotalDeduction=2131231444;
        public static int spinnerAssetStatus=2131231285;
        public static int ivEmployeePhoto=2131231041;
        public static int spinnerAssetType=2131231286;
        public static int rejectedCount=2131231228;
        public static int tvCtc = 2131231393;
        public static int tvNoticeMessage = 2131231423;
        public static int ivBillImage = 2131231039;
        public static int pdfHra=2131231196;
        public static int tvWarrantyUntil=2131231446;
        public static int cardBack=2131230851;
        public static int leaveTypeText = 2131231059;
        public static int chipCompleted=2131230875;
        public static int etIssueDescription=2131230963;
        public static int navSettings = 2131231142;
        public static int tvDescriptionLabel = 2131231398;
        public static int rvHistory=2131231241;
        public static int chipInProgress=2131230876;
        public static int etExpiryDate=2131230960;
        public static int pdfEsiemployer=2131231194;
        public static int chipPending=2131230877;
        public static int btnView=2131230844;
        public static int tvPaidHoliday=2131231425;
        public static int etCardNumber=2131230952;
        public static int tvPriority = 2131231431;
        public static int tvStatus = 2131231439;
        public static int tvLogIcon=2131231415;
        public static int pdfBasic = 2131231189;
        public static int ivInfo=2131231043;
        public static int tvEmployeeEsi = 2131231404;
        public static int upcomingPayrollCard=2131231470;
        public static int noticeBoard=2131231157;
        public static int layWarranty = 2131231052;
        public static int chipAll=2131230874;
        public static int pdfPayDuration=2131231200;
        public static int pdfPf=2131231201;
        public static int btnLogin=2131230828;
        public static int tvPerDaySalary=2131231429;
        public static int pdfIncentive=2131231197;
        public static int pdfDepartment=2131231190;
        public static int tvAdvance = 2131231380;
        public static int tvWebsite=2131231447;
        public static int etExpenseDate=2131230959;
        public static int tvMobile=2131231418;
        public static int pdfProfTax=2131231203;
        public static int ivAssetImage=2131231038;
        public static int btnApplyLeave=2131230816;
        public static int btnApproved=2131230817;
        public static int btnCancel=2131230818;
        public static int btnPending=2131230831;
        public static int cardContainer=2131230853;
        public static int cardProgress=2131230861;
        public static int dayNumber=2131230908;
        public static int editProfileImage=2131230937;
        public static int etCashReceivedBy=2131230953;
        public static int etConfirmPassword=2131230954;
        public static int etIfscCode=2131230962;
        public static int etNewPassword=2131230965;
        public static int etProblem=2131230968;
        public static int etSubject=2131230973;
        public static int fabAddAsset=2131230981;
        public static int footer=2131230997;
        public static int ivImagePreview=2131231042;
        public static int layBrandModel=2131231049;
        public static int layNotes=2131231050;
        public static int navSettingsIcon=2131231143;
        public static int nestedScrollView=2131231152;
        public static int pdfPfemployer=2131231202;
        public static int rvTickets=2131231243;
        public static int spinnerPaymentMethod=2131231290;
        public static int spinnerType=2131231292;
        public static int timeInfo=2131231356;
        public static int topBar=2131231364;
        public static int tvAssetIcon=2131231382;
        public static int tvAssetInfo=2131231383;
        public static int tvAssetName=2131231384;
        public static int tvAssetStatus=2131231385;
        public static int tvAssignedBy=2131231386;
        public static int tvAssignedDate=2131231387;
        public static int tvBalanceChange=2131231389;
        public static int tvDOJ=2131231394;
        public static int tvEarnedBasic=2131231401;
        public static int tvEarnedGross=2131231402;
        public static int tvEmployeePf=2131231406;
        public static int tvEmptyLogs=2131231407;
        public static int tvIncentive=2131231411;
        public static int tvLogDate=2131231413;
        public static int tvLogDescription=2131231414;
        public static int tvLogReason=2131231416;
        public static int tvLogType=2131231417;
        public static int tvNetPayable=2131231419;
        public static int tvNotes=2131231422;
        public static int tvPayableDays=2131231427;
        public static int tvProblem=2131231432;
        public static int tvPurchaseDate=2131231436;
        public static int tvRemarks=2131231437;

    }

    public static final class string {
        public static int google_crash_reporting_api_key=2131820631;
        public static int gcm_defaultSenderId=2131820628;
        public static int google_app_id=2131820630;
        public static int app_name=2131820573;
        public static int google_api_key=2131820629;

        public static int title_activity_login=2131820822;
        public static int project_id=2131820804;
        public static int google_storage_bucket=2131820632;

        private string() {
        }

    }
    public static final class color {
        public static int colorSurface=2131034170;
        public static int colorOnSurface=2131034167;
        public static int colorBackground=2131034164;
        public static int colorOnBackground=2131034165;
        public static int text_secondary=2131034930;
        public static int text_hint=2131034928;
        public static int white=2131034960;
        public static int green_500=2131034236;
        public static int colorOnPrimary=2131034166;
        public static int ic_launcher_background=2131034239;
        public static int teal_700=2131034924;
        private color() {
        }
        public static int approved_color=2131034141;
        public static int pending_color=2131034894;
        public static int rejected_color=2131034907;
        public static int text_primary=2131034929;
        public static int colorPrimary=2131034168;
         public static int purple_500=2131034904;
        public static int colorPrimaryVariant=2131034169;
        public static int textColorPrimary=2131034926;
        public static int gray_700=2131034235;
        public static int statusPresent=2131034916;
        public static int gray_200=2131034234;
        public static int purple_200=2131034903;
        public static int statusAbsent=2131034914;
        public static int statusLeave=2131034915;
        public static int teal_200=2131034923;
        public static int blue_500=2131034149;
        public static int black=2131034148;
        public static int background_card=2131034142;
        public static int background_main=2131034145;
        public static int dividerColor=2131034226;
        public static int filter_all_text_color=2131034229;
        public static int filter_default=2131034230;
        public static int filter_selected=2131034231;
        public static int orange_500=2131034893;
        public static int purple_700=2131034905;
        public static int red_500=2131034906;
        public static int textColorHint=2131034925;
        public static int textColorSecondary=2131034927;


    }

}
