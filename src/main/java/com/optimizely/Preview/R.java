package com.optimizely.Preview;

public final class R {

    public static final class style {
        public static final int baseTheme = 2131361844;
        public static final int editInfoTheme = 2131362371;
        public static final int previewExpTheme = 2131362384;
        public static final int previewLogTheme = 2131362385;
        public static final int previewVarTheme = 2131362386;
    }

    public static final class string {
        public static final int act_exp_title;
        public static final int apply_button_title = 2131296781;
        public static final int button_done = 2131296784;
        public static final int button_reset = 2131296785;
        public static final int cd_log_row_icon = 2131296786;
        public static final int edit_info_ab_title;
        public static final int edit_mode_desc = 2131296794;
        public static final int exit_preview_button = 2131296805;
        public static final int menu_activity = 2131296811;
        public static final int menu_quit = 2131296812;
        public static final int navigation_section_description = 2131296813;
        public static final int navigation_section_title = 2131296814;
        public static final int original_var_label;
        public static final int row_title_error;
        public static final int row_title_event;
        public static final int start_preview_button = 2131296829;
        public static final int timestamp_just_now_label;
        public static final int variations_section_description = 2131296834;
        public static final int variations_section_title = 2131296835;

        static {
            act_exp_title = 2131296778;
            edit_info_ab_title = 2131296793;
            original_var_label = 2131296815;
            row_title_error = 2131296822;
            row_title_event = 2131296823;
            timestamp_just_now_label = 2131296832;
        }
    }

    public static final class menu {
        public static final int menu_preview_exps;

        static {
            menu_preview_exps = 2131886080;
        }
    }

    public static final class layout {
        public static final int activity_edit_info;
        public static final int activity_preview;
        public static final int activity_preview_logs;
        public static final int activity_preview_vars;
        public static final int row_log;
        public static final int row_var;

        static {
            activity_edit_info = 2130968603;
            activity_preview = 2130968604;
            activity_preview_logs = 2130968605;
            activity_preview_vars = 2130968606;
            row_log = 2130968931;
            row_var = 2130968932;
        }
    }

    public static final class id {
        public static final int activity_log;
        public static final int button = 2131755422;
        public static final int button2 = 2131755423;
        public static final int buttonBar = 2131755425;
        public static final int desc;
        public static final int done;
        public static final int expList;
        public static final int icon;
        public static final int iconFrame = 2131756386;
        public static final int list;
        public static final int quit;
        public static final int reset;
        public static final int textView = 2131755417;
        public static final int textView2 = 2131755418;
        public static final int textView3 = 2131755419;
        public static final int textView4 = 2131755420;
        public static final int textView5 = 2131755421;
        public static final int timeStamp;
        public static final int type;

        static {
            activity_log = 2131756418;
            desc = 2131756389;
            done = 2131755427;
            expList = 2131755424;
            icon = 2131755376;
            list = 2131755428;
            quit = 2131756419;
            reset = 2131755426;
            timeStamp = 2131756388;
            type = 2131756387;
        }
    }

    public static final class drawable {
        public static final int ic_check_black_24dp = 2130839208;
        public static final int ic_close_black_24dp = 2130839209;
        public static final int ic_exit_to_app_white_24dp = 2130839212;
        public static final int ic_info_black_18dp;
        public static final int ic_library_books_white_24dp = 2130839216;

        static {
            ic_info_black_18dp = 2130839214;
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427363;
        public static final int activity_vertical_margin = 2131427429;
        public static final int padding = 2131427922;
    }

    public static final class color {
        public static final int accent = 2131624120;
        public static final int primary = 2131624761;
        public static final int primary_dark = 2131624762;
    }

}
