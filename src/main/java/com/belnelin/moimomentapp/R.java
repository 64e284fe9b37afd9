package com.belnelin.moimomentapp;

public final class R {

    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_in_left = 2130772016;
        public static int slide_in_right = 2130772017;
        public static int slide_out_left = 2130772018;
        public static int slide_out_right = 2130772019;
    }

    public static final class array {
        private array() {}

        public static int com_google_android_gms_fonts_certs = 2130903040;
        public static int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static int preloaded_fonts = 2130903043;
    }

    public static final class color {
        private color() {}

        public static int background = 2131099677;
        public static int background_dark = 2131099678;
        public static int error = 2131099739;
        public static int error_dark = 2131099742;
        public static int ic_launcher_background = 2131099747;
        public static int on_background = 2131100404;
        public static int on_background_dark = 2131100405;
        public static int on_error = 2131100406;
        public static int on_error_dark = 2131100407;
        public static int on_primary = 2131100408;
        public static int on_primary_dark = 2131100409;
        public static int on_secondary = 2131100410;
        public static int on_secondary_dark = 2131100411;
        public static int on_surface = 2131100412;
        public static int on_surface_dark = 2131100413;
        public static int primary = 2131100414;
        public static int primary_dark = 2131100415;
        public static int primary_variant = 2131100424;
        public static int primary_variant_dark = 2131100425;
        public static int secondary = 2131100428;
        public static int secondary_dark = 2131100429;
        public static int surface = 2131100434;
        public static int surface_dark = 2131100435;
        public static int text_primary = 2131100442;
        public static int text_primary_dark = 2131100443;
        public static int text_secondary = 2131100444;
        public static int text_secondary_dark = 2131100445;
    }

    public static final class dimen {
        private dimen() {}

        public static int fab_margin = 2131165328;
    }

    public static final class drawable {
        private drawable() {}

        public static int active_circle_background = 2131230841;
        public static int avatar1024na1024 = 2131230842;
        public static int circle_background = 2131230853;
        public static int error_image = 2131230859;
        public static int ic_add_balance = 2131230860;
        public static int ic_archive = 2131230861;
        public static int ic_block = 2131230863;
        public static int ic_info = 2131230872;
        public static int ic_launcher_background = 2131230874;
        public static int ic_launcher_foreground = 2131230875;
        public static int ic_more_reactions = 2131230879;
        public static int ic_placeholder_image = 2131230884;
        public static int ic_promotion = 2131230885;
        public static int ic_saved = 2131230886;
        public static int ic_settings = 2131230888;
        public static int ic_support = 2131230889;
        public static int icon_add = 2131230890;
        public static int icon_add_square_btn = 2131230891;
        public static int icon_bull_horn = 2131230892;
        public static int icon_camera_retro = 2131230893;
        public static int icon_group_profile_users = 2131230894;
        public static int icon_heart = 2131230895;
        public static int icon_mail = 2131230896;
        public static int icon_menu = 2131230897;
        public static int icon_rocket = 2131230898;
        public static int icon_stack_exchange = 2131230899;
        public static int icon_user_shape = 2131230900;
        public static int logo = 2131230902;
        public static int placeholder_image = 2131230975;
        public static int selected_image_overlay = 2131230976;
        public static int u1f192 = 2131230980;
        public static int u1f31a = 2131230981;
        public static int u1f31d = 2131230982;
        public static int u1f32d = 2131230983;
        public static int u1f351 = 2131230984;
        public static int u1f352 = 2131230985;
        public static int u1f353 = 2131230986;
        public static int u1f37b = 2131230987;
        public static int u1f37e = 2131230988;
        public static int u1f383 = 2131230989;
        public static int u1f384 = 2131230990;
        public static int u1f389 = 2131230991;
        public static int u1f392 = 2131230992;
        public static int u1f3c6 = 2131230993;
        public static int u1f435 = 2131230994;
        public static int u1f440 = 2131230995;
        public static int u1f44c_0 = 2131230996;
        public static int u1f44d_0 = 2131230997;
        public static int u1f44e_0 = 2131230998;
        public static int u1f44f_0 = 2131230999;
        public static int u1f47b = 2131231000;
        public static int u1f47e = 2131231001;
        public static int u1f47f = 2131231002;
        public static int u1f485_0 = 2131231003;
        public static int u1f48a = 2131231004;
        public static int u1f48b = 2131231005;
        public static int u1f494 = 2131231006;
        public static int u1f495 = 2131231007;
        public static int u1f498 = 2131231008;
        public static int u1f4a2 = 2131231009;
        public static int u1f4a9 = 2131231010;
        public static int u1f4aa_0 = 2131231011;
        public static int u1f4af = 2131231012;
        public static int u1f525 = 2131231013;
        public static int u1f54a = 2131231014;
        public static int u1f5ff = 2131231015;
        public static int u1f601 = 2131231016;
        public static int u1f602 = 2131231017;
        public static int u1f605 = 2131231018;
        public static int u1f607 = 2131231019;
        public static int u1f608 = 2131231020;
        public static int u1f60d = 2131231021;
        public static int u1f610 = 2131231022;
        public static int u1f611 = 2131231023;
        public static int u1f613 = 2131231024;
        public static int u1f614 = 2131231025;
        public static int u1f616 = 2131231026;
        public static int u1f618 = 2131231027;
        public static int u1f61f = 2131231028;
        public static int u1f621 = 2131231029;
        public static int u1f622 = 2131231030;
        public static int u1f623 = 2131231031;
        public static int u1f624 = 2131231032;
        public static int u1f628 = 2131231033;
        public static int u1f630 = 2131231034;
        public static int u1f631 = 2131231035;
        public static int u1f633 = 2131231036;
        public static int u1f634 = 2131231037;
        public static int u1f645_0_m = 2131231038;
        public static int u1f645_0_w = 2131231039;
        public static int u1f648 = 2131231040;
        public static int u1f649 = 2131231041;
        public static int u1f64f_0 = 2131231042;
        public static int u1f6a9 = 2131231043;
        public static int u1f6ad = 2131231044;
        public static int u1f6af = 2131231045;
        public static int u1f911 = 2131231046;
        public static int u1f913 = 2131231047;
        public static int u1f914 = 2131231048;
        public static int u1f918_0 = 2131231049;
        public static int u1f919_0 = 2131231050;
        public static int u1f91d = 2131231051;
        public static int u1f91e_0 = 2131231052;
        public static int u1f91f_0 = 2131231053;
        public static int u1f921 = 2131231054;
        public static int u1f922 = 2131231055;
        public static int u1f923 = 2131231056;
        public static int u1f924 = 2131231057;
        public static int u1f925 = 2131231058;
        public static int u1f926_0 = 2131231059;
        public static int u1f926_0_m = 2131231060;
        public static int u1f928 = 2131231061;
        public static int u1f92a = 2131231062;
        public static int u1f92b = 2131231063;
        public static int u1f92c = 2131231064;
        public static int u1f92e = 2131231065;
        public static int u1f92f = 2131231066;
        public static int u1f937_0_m = 2131231067;
        public static int u1f937_0_w = 2131231068;
        public static int u1f942 = 2131231069;
        public static int u1f947 = 2131231070;
        public static int u1f948 = 2131231071;
        public static int u1f949 = 2131231072;
        public static int u1f970 = 2131231073;
        public static int u1f971 = 2131231074;
        public static int u1f973 = 2131231075;
        public static int u1f974 = 2131231076;
        public static int u1f975 = 2131231077;
        public static int u1f976 = 2131231078;
        public static int u1f97a = 2131231079;
        public static int u1f984 = 2131231080;
        public static int u1f994 = 2131231081;
        public static int u2603 = 2131231082;
        public static int u2620 = 2131231083;
        public static int u2639 = 2131231084;
        public static int u263a = 2131231085;
        public static int u26a1 = 2131231086;
        public static int u270a_0 = 2131231087;
        public static int u270d_0 = 2131231088;
        public static int u2728 = 2131231089;
        public static int u2753 = 2131231090;
        public static int u2764 = 2131231091;
    }

    public static final class font {
        private font() {}

        public static int montserrat_bold = 2131296256;
        public static int montserrat_thin = 2131296257;
    }

    public static final class id {
        private id() {}

        public static int First2Fragment = 2131361797;
        public static int FirstFragment = 2131361798;
        public static int Second2Fragment = 2131361806;
        public static int SecondFragment = 2131361807;
        public static int actionButton = 2131361845;
        public static int action_First2Fragment_to_Second2Fragment = 2131361849;
        public static int action_FirstFragment_to_SecondFragment = 2131361850;
        public static int action_Second2Fragment_to_First2Fragment = 2131361851;
        public static int action_SecondFragment_to_FirstFragment = 2131361852;
        public static int add_new_post = 2131361873;
        public static int appBarLayout = 2131361885;
        public static int bottomMenu = 2131361902;
        public static int buttonBackToLogin = 2131361907;
        public static int buttonCreateAccount = 2131361908;
        public static int buttonForgotPassword = 2131361909;
        public static int buttonLogin = 2131361910;
        public static int buttonLogout = 2131361911;
        public static int buttonPublish = 2131361913;
        public static int buttonRegister = 2131361914;
        public static int buttonSendResetLink = 2131361915;
        public static int button_first = 2131361916;
        public static int button_second = 2131361917;
        public static int cardAboutApp = 2131361921;
        public static int cardAccountSettings = 2131361922;
        public static int cardArchivedPosts = 2131361923;
        public static int cardBlackList = 2131361924;
        public static int cardPromotionPosts = 2131361925;
        public static int cardSavedPosts = 2131361926;
        public static int cardSelectPhoto = 2131361927;
        public static int cardSelectedPhoto = 2131361928;
        public static int cardSupportTickets = 2131361929;
        public static int cardTopUpAccount = 2131361930;
        public static int confirmPasswordInputLayout = 2131361952;
        public static int createPostButtonNext = 2131361965;
        public static int descriptionInputLayout = 2131361977;
        public static int descriptionText = 2131361978;
        public static int detailsButton = 2131361984;
        public static int displayName = 2131361993;
        public static int editTextDescription = 2131362008;
        public static int editTextLogin = 2131362009;
        public static int editTextLoginForReset = 2131362010;
        public static int editTextPassword = 2131362011;
        public static int editTextRegisterConfirmPassword = 2131362012;
        public static int editTextRegisterEmail = 2131362013;
        public static int editTextRegisterLogin = 2131362014;
        public static int editTextRegisterPassword = 2131362015;
        public static int emailInputLayout = 2131362019;
        public static int followersContainer = 2131362042;
        public static int followersCount = 2131362043;
        public static int followersCount2 = 2131362044;
        public static int followingContainer = 2131362045;
        public static int followingCount = 2131362046;
        public static int followingLabel = 2131362047;
        public static int followingStatus = 2131362048;
        public static int globalWall = 2131362056;
        public static int imageViewFinalPhoto = 2131362078;
        public static int imageViewGalleryItem = 2131362079;
        public static int imageViewLogo = 2131362080;
        public static int imageViewSelectedPhoto = 2131362081;
        public static int loadingProgressBar = 2131362104;
        public static int loginInputLayout = 2131362106;
        public static int loginText = 2131362107;
        public static int logo = 2131362108;
        public static int logoutButton = 2131362109;
        public static int mail_btn = 2131362112;
        public static int main = 2131362113;
        public static int menu_btn = 2131362139;
        public static int moreReactionsButton = 2131362149;
        public static int nav_globalWall = 2131362176;
        public static int nav_graph = 2131362177;
        public static int nav_graph2 = 2131362178;
        public static int nav_graph3 = 2131362179;
        public static int nav_host_fragment_content_followers = 2131362181;
        public static int nav_host_fragment_content_post_detail = 2131362182;
        public static int nav_notifications = 2131362183;
        public static int nav_profile = 2131362184;
        public static int nav_recommendations = 2131362185;
        public static int nav_subscriptions = 2131362186;
        public static int notification_avatar = 2131362202;
        public static int notification_message = 2131362206;
        public static int notification_post_image = 2131362207;
        public static int notification_user_login = 2131362208;
        public static int notifications = 2131362209;
        public static int notifications_recycler_view = 2131362210;
        public static int notifications_title = 2131362211;
        public static int passwordInputLayout = 2131362238;
        public static int postDescription = 2131362247;
        public static int postDescriptionTextView = 2131362248;
        public static int postImage = 2131362249;
        public static int postImageView = 2131362250;
        public static int postsContainer = 2131362252;
        public static int postsCount = 2131362253;
        public static int postsCount2 = 2131362254;
        public static int postsRecyclerView = 2131362255;
        public static int professionText = 2131362257;
        public static int profile = 2131362258;
        public static int profileImage = 2131362259;
        public static int progressBar = 2131362260;
        public static int reaction1ImageView = 2131362265;
        public static int reaction2ImageView = 2131362266;
        public static int reaction3ImageView = 2131362267;
        public static int reactionImageView = 2131362268;
        public static int reactionsContainer = 2131362269;
        public static int reactionsRecyclerView = 2131362270;
        public static int recommendations = 2131362271;
        public static int recommendationsRecyclerView = 2131362272;
        public static int recyclerViewGallery = 2131362274;
        public static int statusDescription = 2131362342;
        public static int statusIcon = 2131362343;
        public static int statusTitle = 2131362344;
        public static int subscriptions = 2131362349;
        public static int textDescription = 2131362367;
        public static int textPrivacyPolicy = 2131362369;
        public static int textTitle = 2131362373;
        public static int textView = 2131362375;
        public static int textView2 = 2131362376;
        public static int text_container = 2131362377;
        public static int textview_first = 2131362387;
        public static int textview_second = 2131362388;
        public static int titleTextView = 2131362392;
        public static int toolbar = 2131362395;
        public static int userAvatar = 2131362415;
        public static int userContainer = 2131362416;
        public static int userDisplayName = 2131362417;
        public static int userLogin = 2131362418;
        public static int usersRecyclerView = 2131362419;
        public static int wallRecyclerView = 2131362430;
    }

    public static final class layout {
        private layout() {}

        public static int activity_account_status = 2131558428;
        public static int activity_create_new_post = 2131558429;
        public static int activity_followers = 2131558430;
        public static int activity_following = 2131558431;
        public static int activity_global_wall = 2131558432;
        public static int activity_login = 2131558433;
        public static int activity_menu = 2131558434;
        public static int activity_notifications = 2131558435;
        public static int activity_password_recovery = 2131558436;
        public static int activity_password_recovery_sent = 2131558437;
        public static int activity_post_detail = 2131558438;
        public static int activity_profile = 2131558439;
        public static int activity_publish_settings = 2131558440;
        public static int activity_recommendations = 2131558441;
        public static int activity_register = 2131558442;
        public static int activity_start = 2131558443;
        public static int activity_subscriptions_wall = 2131558444;
        public static int bottom_sheet_reactions = 2131558445;
        public static int content_followers = 2131558446;
        public static int content_post_detail = 2131558447;
        public static int fragment_first = 2131558464;
        public static int fragment_first2 = 2131558465;
        public static int fragment_second = 2131558466;
        public static int fragment_second2 = 2131558467;
        public static int item_gallery_image = 2131558470;
        public static int item_post = 2131558471;
        public static int item_reaction = 2131558472;
        public static int item_subscription_post = 2131558473;
        public static int item_user = 2131558474;
        public static int item_wall_post = 2131558475;
        public static int layout_bottom_menu = 2131558476;
        public static int notifications_item = 2131558534;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131689472;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;
    }

    public static final class navigation {
        private navigation() {}

        public static int nav_graph = 2131820544;
        public static int nav_graph2 = 2131820545;
        public static int nav_graph3 = 2131820546;
    }

    public static final class string {
        private string() {}

        public static int app_api_key = 2131951644;
        public static int app_name = 2131951645;
        public static int first_fragment_label = 2131951675;
        public static int follow = 2131951676;
        public static int lorem_ipsum = 2131951682;
        public static int next = 2131951842;
        public static int notification_avatar = 2131951844;
        public static int notification_post_image = 2131951845;
        public static int notifications_title = 2131951846;
        public static int previous = 2131951854;
        public static int second_fragment_label = 2131951861;
        public static int settings = 2131951863;
        public static int title_activity_post_detail = 2131951870;
        public static int unfollow = 2131951873;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_MoiMomentApp = 2132017272;
        public static int CircleImageView = 2132017443;
        public static int EmptyTextAppearance = 2132017445;
        public static int StaticBottomNavigationView = 2132017561;
        public static int Theme_MoiMomentApp = 2132017787;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
    }
}
