/*
 * Maps each view name to its int ID as a public static field, read directly by name such as
 * ViewIds.btnConfirm; no method here looks anything up. Entries run in character-code order, where
 * capitals and the underscore sort before lowercase letters, and values strictly increase along
 * that order with gaps, so no two fields share a value. The range 2131296357 to 2131297023 lies
 * below every value in LayoutIds, RawIds and StyleIds.
 */
package app.res;

/**
 * 视图资源ID映射
 */
public abstract class ViewIds {
    /**
     * Like the other ID classes, each field is static and non-final, so it cannot be a switch case
     * label and is compared with ==; every value fits in a positive int, the largest here being
     * well under 2147483647.
     */
    public static int bgView = 2131296357;
    public static int blurTarget = 2131296359;
    public static int blurView = 2131296360;
    public static int btnAction = 2131296366;
    public static int btnAgree = 2131296367;
    public static int btnAll = 2131296368;
    public static int btnApp = 2131296369;
    /**
     * btnCancel (2131296370) and btn_cancel (2131296382) are separate IDs, so using one for the
     * other targets a different view; the same holds for iv_arrow, tv_desc and tv_title beside
     * their camel-case twins.
     */
    public static int btnCancel = 2131296370;
    public static int btnCancelDelete = 2131296371;
    public static int btnConfirm = 2131296372;
    public static int btnConfirmDelete = 2131296373;
    public static int btnDisagree = 2131296374;
    public static int btnLogout = 2131296375;
    public static int btnNext = 2131296376;
    public static int btnOpenPro = 2131296377;
    public static int btnPrev = 2131296378;
    public static int btnRedeem = 2131296379;
    public static int btnToCamera = 2131296380;
    public static int btn_cancel = 2131296382;
    public static int btn_trial = 2131296383;
    public static int btn_update = 2131296384;
    public static int cameraFunction = 2131296388;
    public static int cameraLevelGaugeView = 2131296389;
    public static int cameraOptionCard = 2131296390;
    public static int cameraOptionFixed = 2131296391;
    public static int cameraOptionFloat = 2131296392;
    public static int categoryContainer = 2131296396;
    public static int categoryLayout = 2131296397;
    public static int cbAgreement = 2131296398;
    public static int cbConfirm = 2131296399;
    public static int cfg1 = 2131296405;
    public static int cfg2 = 2131296406;
    /**
     * The five extension modes appear in the same order, Auto, Bokeh, FaceRetouch, Hdr, Night, in
     * the cl…, switch… and v…Divider groups, and each group's values are consecutive, so mode i
     * has 2131296414+i, 2131296876+i and 2131296991+i; for Hdr, i = 3, that gives …417, …879 and
     * …994.
     */
    public static int clCameraXExtensionAuto = 2131296414;
    public static int clCameraXExtensionBokeh = 2131296415;
    public static int clCameraXExtensionFaceRetouch = 2131296416;
    public static int clCameraXExtensionHdr = 2131296417;
    public static int clCameraXExtensionNight = 2131296418;
    public static int clCode = 2131296419;
    public static int clGLSurfaceView = 2131296420;
    public static int clModifyPassword = 2131296421;
    public static int clModifyPhone = 2131296422;
    public static int clPrivacyPolicy = 2131296423;
    public static int clToolbar = 2131296424;
    public static int clUserAgreement = 2131296425;
    public static int clUserInfo = 2131296426;
    public static int cl_pro_card = 2131296427;
    public static int clearFilter = 2131296428;
    public static int cof1 = 2131296434;
    public static int cof2 = 2131296435;
    public static int cvImage = 2131296454;
    public static int dateTitle = 2131296456;
    public static int drag_handle = 2131296486;
    public static int emptyView = 2131296497;
    public static int etCode = 2131296505;
    public static int etPassword = 2131296506;
    public static int etPhone = 2131296507;
    public static int filterContainer = 2131296519;
    public static int flBottom = 2131296526;
    public static int flDokaPro = 2131296527;
    public static int flow_negative_tags = 2131296530;
    public static int flow_tags = 2131296531;
    public static int focusPoint = 2131296532;
    public static int glSurfaceView = 2131296540;
    public static int glassTabBar = 2131296541;
    public static int group_root = 2131296547;
    public static int imageView = 2131296564;
    public static int isb_progress = 2131296571;
    public static int isb_seekbar = 2131296572;
    public static int iv = 2131296575;
    public static int ivAiScanState = 2131296576;
    public static int ivAiScanToggleIcon = 2131296577;
    public static int ivArrow = 2131296578;
    /**
     * ivArrow1 to ivArrow4 are consecutive, 2131296579 to 2131296582, and follow ivArrow at
     * 2131296578; iv_arrow, at 2131296606, is a separate ID placed after every ivX name.
     */
    public static int ivArrow1 = 2131296579;
    public static int ivArrow2 = 2131296580;
    public static int ivArrow3 = 2131296581;
    public static int ivArrow4 = 2131296582;
    public static int ivAvatar = 2131296583;
    public static int ivBack = 2131296584;
    public static int ivBackPic = 2131296585;
    public static int ivCapture = 2131296586;
    public static int ivCenter = 2131296587;
    public static int ivCheck = 2131296588;
    public static int ivDeletePic = 2131296589;
    public static int ivFilter = 2131296590;
    public static int ivFilterConceal = 2131296591;
    public static int ivIcon = 2131296592;
    public static int ivImage = 2131296593;
    public static int ivLeft = 2131296594;
    public static int ivLensFacing = 2131296595;
    public static int ivLogo = 2131296596;
    public static int ivNineGrid = 2131296597;
    public static int ivOptionIcon = 2131296598;
    public static int ivPicture = 2131296599;
    public static int ivPreview = 2131296600;
    public static int ivRatio = 2131296601;
    public static int ivRight = 2131296602;
    public static int ivSetting = 2131296603;
    public static int ivTabGallery = 2131296604;
    public static int ivVip = 2131296605;
    public static int iv_arrow = 2131296606;
    public static int iv_film_icon = 2131296607;
    public static int iv_pro_icon = 2131296608;
    public static int iv_sample1 = 2131296609;
    public static int iv_sample2 = 2131296610;
    public static int levelView = 2131296618;
    public static int llAgreement = 2131296624;
    public static int llAiScanAction = 2131296625;
    public static int llAiScanCancel = 2131296626;
    public static int llAiScanToggle = 2131296627;
    public static int llBottomActions = 2131296628;
    public static int llButtons = 2131296629;
    public static int llCameraSettings = 2131296630;
    public static int llExtensionGroup = 2131296631;
    public static int llExtensionSection = 2131296632;
    public static int llFollowUs = 2131296633;
    public static int llFooter = 2131296634;
    public static int llIndicators = 2131296635;
    public static int llPolicySection = 2131296636;
    public static int llRedeem = 2131296637;
    public static int llRedeemContainer = 2131296638;
    public static int llServices = 2131296639;
    public static int llSettings = 2131296640;
    public static int ll_pro_container = 2131296641;
    public static int ll_top_bg = 2131296642;
    public static int mainNavHostFragment = 2131296653;
    public static int maskView = 2131296655;
    /**
     * navigation_album (2131296717) and navigation_camera (2131296724) are seven apart, so one
     * cannot be derived from the other by adding one.
     */
    public static int navigation_album = 2131296717;
    public static int navigation_camera = 2131296724;
    /**
     * nineGridView (2131296729) and ivNineGrid (2131296597) are separate IDs.
     */
    public static int nineGridView = 2131296729;
    public static int nsvContent = 2131296738;
    public static int overlay = 2131296760;
    public static int previewGlowBorder = 2131296778;
    public static int progressBar = 2131296779;
    public static int recyclerOptions = 2131296785;
    public static int recyclerOptionsFixed = 2131296786;
    public static int recyclerView = 2131296787;
    public static int rgZoomRatio = 2131296792;
    /**
     * root (2131296797), rootLayout (2131296798), group_root (2131296547) and tabBarRoot
     * (2131296883) are four separate IDs.
     */
    public static int root = 2131296797;
    public static int rootLayout = 2131296798;
    public static int rvWatermarkOptions = 2131296802;
    public static int scanAnimationView = 2131296807;
    /**
     * seekbar (2131296824), seekbarExposure (2131296825), isb_seekbar (2131296572) and
     * isb_progress (2131296571) are four distinct IDs despite the shared word.
     */
    public static int seekbar = 2131296824;
    public static int seekbarExposure = 2131296825;
    public static int some_id = 2131296846;
    public static int space_buttons = 2131296848;
    public static int svCategory = 2131296874;
    public static int svFilter = 2131296875;
    public static int switchCameraXExtensionAuto = 2131296876;
    public static int switchCameraXExtensionBokeh = 2131296877;
    public static int switchCameraXExtensionFaceRetouch = 2131296878;
    public static int switchCameraXExtensionHdr = 2131296879;
    public static int switchCameraXExtensionNight = 2131296880;
    public static int switchControl = 2131296881;
    public static int tabBar = 2131296882;
    public static int tabBarRoot = 2131296883;
    public static int tabBg = 2131296884;
    /**
     * tabCamera, tabGallery and tabMine are not consecutive: tabCameraText and tabContainer sit
     * between the first two, and tabGalleryIcon and tabGalleryText between the last two, so their
     * values 2131296885, 2131296888 and 2131296891 are three apart.
     */
    public static int tabCamera = 2131296885;
    public static int tabCameraText = 2131296886;
    public static int tabContainer = 2131296887;
    public static int tabGallery = 2131296888;
    public static int tabGalleryIcon = 2131296889;
    public static int tabGalleryText = 2131296890;
    public static int tabMine = 2131296891;
    /**
     * tabSlider is 2131296893, two above tabMine; no field here holds 2131296892.
     */
    public static int tabSlider = 2131296893;
    public static int title_container = 2131296930;
    public static int tvAgreementText = 2131296947;
    public static int tvAiScanToggleText = 2131296948;
    public static int tvAppName = 2131296949;
    public static int tvCameraXExtensionTitle = 2131296950;
    public static int tvCompany = 2131296951;
    public static int tvContent = 2131296952;
    public static int tvCopyright = 2131296953;
    public static int tvDeleteAccount = 2131296954;
    public static int tvDesc = 2131296955;
    public static int tvGetCode = 2131296956;
    public static int tvICP = 2131296957;
    public static int tvMessage = 2131296958;
    public static int tvNickname = 2131296959;
    public static int tvNicknameValue = 2131296960;
    public static int tvOptionName = 2131296961;
    public static int tvPhoneValue = 2131296962;
    public static int tvPicIndex = 2131296963;
    public static int tvPreview = 2131296964;
    public static int tvPrivacyPolicy = 2131296965;
    public static int tvProStatus = 2131296966;
    public static int tvSubtitle = 2131296967;
    public static int tvSwitchLoginMode = 2131296968;
    public static int tvSwitchRegister = 2131296969;
    /**
     * tvTabGallery (2131296970) differs from tabGalleryText (2131296890), as ivTabGallery
     * (2131296604) differs from tabGalleryIcon (2131296889); each pair holds two separate IDs.
     */
    public static int tvTabGallery = 2131296970;
    public static int tvTip = 2131296971;
    public static int tvTitle = 2131296972;
    public static int tvToolkit = 2131296973;
    public static int tvUserAgreement = 2131296974;
    public static int tvUserId = 2131296975;
    public static int tvValue = 2131296976;
    public static int tvVersion = 2131296977;
    public static int tv_ai_filter_tip = 2131296978;
    public static int tv_ai_scan_hud = 2131296979;
    public static int tv_desc = 2131296980;
    public static int tv_pro_subtitle = 2131296981;
    public static int tv_pro_title = 2131296982;
    /**
     * tv_title is 2131296984 while tvTitle is 2131296972; no field holds 2131296983, the number
     * between tv_pro_title and tv_title.
     */
    public static int tv_title = 2131296984;
    public static int tv_update_desc = 2131296985;
    public static int vCameraXExtensionAutoDivider = 2131296991;
    public static int vCameraXExtensionBokehDivider = 2131296992;
    public static int vCameraXExtensionFaceRetouchDivider = 2131296993;
    public static int vCameraXExtensionHdrDivider = 2131296994;
    public static int vCameraXExtensionNightDivider = 2131296995;
    /**
     * vCameraXExtensionSectionDivider, at 2131296996, follows the five per-mode dividers and is
     * the only divider in that group not tied to a mode.
     */
    public static int vCameraXExtensionSectionDivider = 2131296996;
    public static int vDivider = 2131296997;
    public static int vertical_line = 2131296998;
    /**
     * viewPager, at 2131297000, and vpLookPicture, at 2131297010, are distinct, and no field here
     * holds any of 2131297001 to 2131297009.
     */
    public static int viewPager = 2131297000;
    public static int vpLookPicture = 2131297010;
    public static int webView = 2131297013;
    /**
     * zoomDialView holds 2131297023, the largest value in this class and still below 2131492892,
     * the smallest value in LayoutIds.
     */
    public static int zoomDialView = 2131297023;
}
