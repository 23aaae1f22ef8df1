package com.belradex.zuntex_gpio;

public final class R {
    private R() {
    }

    public static final class drawable {


        public static int boarderblue = 2131165306;
        public static int ic_dropdown = 2131165323;
        public static int ic_launcher_background = 2131165325;
        public static int ic_launcher_foreground = 2131165326;
        public static int idtechlogo = 2131165335;
        public static int img = 2131165336;

        private drawable() {
        }
    }

    public static final class id {

        public static int bottomrelay = 2131230814;

        public static int datetimetv = 2131230859;
        public static int directiontv = 2131230874;

        public static int epctv = 2131230901;
        public static int gpioa = 2131230925;
        public static int gpioah = 2131230926;
        public static int gpioal = 2131230927;
        public static int gpiob = 2131230928;
        public static int gpiobh = 2131230929;
        public static int gpiobl = 2131230930;


        public static int imageView = 2131230948;
        public static int memoryDetails = 2131230995;
        public static int readingbtn = 2131231087;
        public static int readingbtna = 2131231088;
        public static int sector_spinner = 2131231118;
        public static int sector_value = 2131231119;
        public static int sectortv = 2131231120;
        public static int site_spinner = 2131231131;
        public static int site_text = 2131231132;
        public static int sitetv = 2131231133;
        public static int sstvlay = 2131231153;
        public static int syncbtn = 2131231166;
        public static int text_a = 2131231188;
        public static int text_ax = 2131231189;
        public static int text_b = 2131231190;
        public static int text_bx = 2131231191;
        public static int text_ver = 2131231195;
        public static int toplay = 2131231209;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_gpio = 2131427356;
        public static int activity_main = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Zuntex_GPIO = 2131755128;
        public static int Theme_Zuntex_GPIO = 2131755634;


        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class color {

        public static int black = 2131034145;
        public static int blue_200 = 2131034146;
        public static int blue_500 = 2131034147;
        public static int blue_700 = 2131034148;
        public static int red_200 = 2131034870;
        public static int red_700 = 2131034871;
        public static int white = 2131034886;
        public static int whitea = 2131034887;

        private color() {
        }
    }
}
