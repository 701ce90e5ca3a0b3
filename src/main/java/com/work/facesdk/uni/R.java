package com.work.facesdk.uni;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int border_width = 2130903139;
        public static int circle_camera_height = 2130903216;
        public static int circle_camera_width = 2130903217;

        private attr() {
        }
    }

    public static final class color {
        public static int sdk_black = 2131034334;
        public static int sdk_clear_color = 2131034335;
        public static int sdk_colorAccent = 2131034336;
        public static int sdk_color_4674F6 = 2131034337;
        public static int sdk_color_D9D9D9 = 2131034338;
        public static int sdk_color_FAFAFA = 2131034339;
        public static int sdk_color_FFFFFF = 2131034340;
        public static int sdk_common_accent_color = 2131034341;
        public static int sdk_common_primary_color = 2131034342;
        public static int sdk_common_primary_dark_color = 2131034343;
        public static int sdk_common_text_color = 2131034344;
        public static int sdk_common_text_hint_color = 2131034345;
        public static int sdk_common_window_background_color = 2131034346;
        public static int sdk_green_6bcd00 = 2131034347;
        public static int sdk_grey_A8A8A9 = 2131034348;
        public static int sdk_purple_200 = 2131034349;
        public static int sdk_purple_500 = 2131034350;
        public static int sdk_purple_700 = 2131034351;
        public static int sdk_teal_200 = 2131034352;
        public static int sdk_teal_700 = 2131034353;
        public static int sdk_white = 2131034354;

        private color() {
        }
    }

    public static final class drawable {
        public static int sdk_bg_forgotpassword_seekbar = 2131165476;
        public static int sdk_bg_seekbar_thumb = 2131165477;
        public static int sdk_btn_bg = 2131165478;
        public static int sdk_btn_no_bg = 2131165479;
        public static int sdk_ck_bg = 2131165480;
        public static int sdk_dialog_bg = 2131165481;
        public static int sdk_dialog_loading = 2131165482;
        public static int sdk_dialog_loading_img = 2131165483;
        public static int sdk_edt_bg = 2131165484;
        public static int sdk_ic_btn = 2131165485;
        public static int sdk_ic_launcher_background = 2131165486;
        public static int sdk_icon_rhb = 2131165487;
        public static int sdk_shape_bg = 2131165488;
        public static int sdk_shape_view = 2131165489;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_cancel = 2131230827;
        public static int btn_conmon = 2131230829;
        public static int btn_verify = 2131230838;
        public static int ck_type = 2131230869;
        public static int crview = 2131230890;
        public static int dialog_loading_view = 2131230949;
        public static int edt_idca = 2131230973;
        public static int edt_number = 2131230974;
        public static int img_blck = 2131231118;
        public static int img_face = 2131231119;
        public static int img_loding = 2131231120;
        public static int img_tost = 2131231121;
        public static int ll_bot = 2131231163;
        public static int ll_view = 2131231170;
        public static int ll_ysxy = 2131231171;
        public static int rl_view = 2131231306;
        public static int sb_progress = 2131231316;
        public static int sdkNoticeBtn = 2131231325;
        public static int sdkNoticeContent = 2131231326;
        public static int sdkNoticeDes = 2131231327;
        public static int sdkNoticeIcon = 2131231328;
        public static int texture_preview = 2131231438;
        public static int tipTextView = 2131231444;
        public static int tv_content = 2131231468;
        public static int tv_fash = 2131231473;
        public static int tv_new = 2131231477;
        public static int tv_number = 2131231478;
        public static int tv_put = 2131231484;
        public static int tv_time = 2131231490;
        public static int tv_title = 2131231491;
        public static int tv_top = 2131231492;
        public static int tv_tost = 2131231493;
        public static int tv_ysxy = 2131231495;
        public static int webview = 2131231518;

        private id() {
        }
    }

    public static final class layout {
        public static int jjb_sdk_activity_camera = 2131427436;
        public static int jjb_sdk_activity_face = 2131427437;
        public static int jjb_sdk_dialog_card_view = 2131427438;
        public static int jjb_sdk_dialog_code_view = 2131427439;
        public static int jjb_sdk_dialog_comm_view = 2131427440;
        public static int jjb_sdk_dialog_common_view = 2131427441;
        public static int jjb_sdk_dialog_face_view = 2131427442;
        public static int jjb_sdk_dialog_live_face = 2131427443;
        public static int jjb_sdk_dialog_loading = 2131427444;
        public static int jjb_sdk_layout_web = 2131427445;
        public static int jjb_sdk_loding_view = 2131427446;
        public static int jjb_sdk_notice_dialog = 2131427447;
        public static int jjb_text_dialog = 2131427448;
        public static int jjb_text_face_dialog = 2131427449;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int sdk_btn_sha_bg = 2131558413;
        public static int sdk_dialog_mask = 2131558414;
        public static int sdk_ic_loding = 2131558415;
        public static int sdk_ico_vide = 2131558416;
        public static int sdk_icon_ck_no = 2131558417;
        public static int sdk_icon_ck_yes = 2131558418;
        public static int sdk_icon_connect_notice = 2131558419;
        public static int sdk_icon_err = 2131558420;
        public static int sdk_icon_face_head = 2131558421;
        public static int sdk_icon_head_bg = 2131558422;
        public static int sdk_icon_head_l = 2131558423;
        public static int sdk_icon_rhb = 2131558424;
        public static int sdk_icon_rhb1 = 2131558425;

        private mipmap() {
        }
    }

    public static final class style {
        public static int sdk_AppTheme_personal = 2131821299;
        public static int sdk_MyDialogStyle = 2131821300;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CircleCameraLayout = new int[]{2130903139, 2130903216, 2130903217};
        public static int CircleCameraLayout_border_width = 0;
        public static int CircleCameraLayout_circle_camera_height = 1;
        public static int CircleCameraLayout_circle_camera_width = 2;

        private styleable() {
        }
    }
}
