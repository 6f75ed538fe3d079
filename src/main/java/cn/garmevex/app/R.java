package cn.garmevex.app;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int in_activity = 0x7f01001a;
        public static int out_activity = 0x7f01001b;
    }

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f050038;
        public static int splashBackground = 0x7f050056;
    }

    public static final class drawable {
        private drawable() {}

        public static int auth_full_background = 0x7f070050;
        public static int auth_logo_brand = 0x7f070051;
        public static int auth_logo_dialog = 0x7f070052;
        public static int bg_auth_btn = 0x7f07005f;
        public static int bg_auth_btn_outline = 0x7f070060;
        public static int bg_auth_btn_pill = 0x7f070061;
        public static int bg_auth_btn_pill_pressed = 0x7f070062;
        public static int bg_auth_btn_pill_selector = 0x7f070063;
        public static int bg_auth_btn_pressed = 0x7f070064;
        public static int bg_auth_btn_selector = 0x7f070065;
        public static int bg_auth_card = 0x7f070066;
        public static int bg_auth_input = 0x7f070067;
        public static int bg_auth_input_focus = 0x7f070068;
        public static int bg_auth_input_selector = 0x7f070069;
        public static int bg_auth_logo = 0x7f07006a;
        public static int bg_auth_tab_on = 0x7f07006b;
        public static int bg_auth_tabs = 0x7f07006c;
        public static int bg_pw_danger = 0x7f07006d;
        public static int bg_pw_danger_pressed = 0x7f07006e;
        public static int bg_pw_danger_selector = 0x7f07006f;
        public static int dialog_page_background = 0x7f07007a;
        public static int ic_launcher_background = 0x7f070081;
        public static int ic_launcher_foreground = 0x7f070082;
        public static int ic_login_mail = 0x7f070083;
        public static int ic_login_phone = 0x7f070084;
        public static int ic_login_shield = 0x7f070085;
        public static int ic_yuan_coin = 0x7f070086;
        public static int login_btn_bg = 0x7f070088;
        public static int splash = 0x7f070096;
        public static int splash_icon_blank = 0x7f070097;
    }

    public static final class id {
        private id() {}

        public static int agBack = 0x7f08003b;
        public static int agBar = 0x7f08003c;
        public static int agTitle = 0x7f08003d;
        public static int agWeb = 0x7f08003e;
        public static int agreeBox = 0x7f08003f;
        public static int authAgreement = 0x7f080044;
        public static int authError = 0x7f080045;
        public static int authSubtitle = 0x7f080046;
        public static int authTitle = 0x7f080047;
        public static int backToOnePwd = 0x7f08005a;
        public static int backToOneReg = 0x7f08005b;
        public static int changeForm = 0x7f080063;
        public static int delError = 0x7f080070;
        public static int delPw = 0x7f080071;
        public static int delSubmit = 0x7f080072;
        public static int deleteForm = 0x7f080073;
        public static int oneKeyArea = 0x7f08009a;
        public static int oneKeyBox = 0x7f08009b;
        public static int oneKeyBtn = 0x7f08009c;
        public static int pwBack = 0x7f0800a5;
        public static int pwError = 0x7f0800a6;
        public static int pwNew = 0x7f0800a7;
        public static int pwNew2 = 0x7f0800a8;
        public static int pwOld = 0x7f0800a9;
        public static int pwRules = 0x7f0800aa;
        public static int pwSubmit = 0x7f0800ab;
        public static int pwTitle = 0x7f0800ac;
        public static int pwdForm = 0x7f0800ad;
        public static int pwdLoginBtn = 0x7f0800ae;
        public static int regBtn = 0x7f0800b0;
        public static int regEmail = 0x7f0800b1;
        public static int regForm = 0x7f0800b2;
        public static int regPass = 0x7f0800b3;
        public static int regPass2 = 0x7f0800b4;
        public static int regUser = 0x7f0800b5;
        public static int teBack = 0x7f0800e5;
        public static int teError = 0x7f0800e6;
        public static int teHint = 0x7f0800e7;
        public static int teInput = 0x7f0800e8;
        public static int teSubmit = 0x7f0800e9;
        public static int teTitle = 0x7f0800ea;
        public static int toPwd = 0x7f0800f4;
        public static int toPwdView = 0x7f0800f5;
        public static int toReg = 0x7f0800f6;
        public static int toRegView = 0x7f0800f7;
        public static int userName = 0x7f0800fe;
        public static int userPass = 0x7f0800ff;
    }

    public static final class layout {
        private layout() {}

        public static int activity_agreement = 0x7f0b001c;
        public static int activity_login = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int activity_password = 0x7f0b001f;
        public static int activity_text_entry = 0x7f0b0021;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0d001c;
        public static int custom_url_scheme = 0x7f0d0025;
        public static int package_name = 0x7f0d0027;
        public static int title_activity_main = 0x7f0d002a;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0e0005;
        public static int AppTheme_NoActionBar = 0x7f0e0006;
        public static int AppTheme_NoActionBarLaunch = 0x7f0e0007;
        public static int Theme_HeliInputSheet = 0x7f0e0114;
    }

    public static final class xml {
        private xml() {}

        public static int config = 0x7f100000;
        public static int file_paths = 0x7f100001;
        public static int network_security_config = 0x7f100002;
    }
}
