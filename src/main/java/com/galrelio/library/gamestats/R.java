package com.galrelio.library.gamestats;

public final class R {
    public static final class color {
        public static final int transparent=0x7f080015;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a0;
        public static final int icon_clear=0x7f0200a6;
        public static final int tab_bg_selected=0x7f0200b0;
        public static final int tab_bg_selector=0x7f0200b1;
        public static final int tab_bg_unselected=0x7f0200b2;
        public static final int tab_divider=0x7f0200b3;
        public static final int tab_text_selector=0x7f0200b4;
    }
    public static final class id {
        public static final int dialog_confirm_message=0x7f09006f;
        public static final int dialog_confirm_negative_button=0x7f090071;
        public static final int dialog_confirm_positive_button=0x7f090070;
        public static final int menu_clear=0x7f0900b9;
        public static final int pro_header=0x7f0900a5;
        public static final int stats_test=0x7f0900ac;
        public static final int table_of_values=0x7f0900ab;
        public static final int tabsLayout=0x7f0900ad;
        public static final int tabsText=0x7f0900ae;
    }
    public static final class layout {
        public static final int dialog_confirm=0x7f030028;
        public static final int stats=0x7f030035;
        public static final int stats_tabs=0x7f030036;
        public static final int tab_bg=0x7f030038;
        public static final int tab_layout=0x7f030039;
    }
    public static final class menu {
        public static final int stats_menu=0x7f0e0001;
    }
    public static final class string {
        public static final int clear=0x7f0c001b;
        public static final int clear_tip=0x7f0c001c;
        public static final int dialog_confirm_clear=0x7f0c0052;
        public static final int dialog_confirm_clear_text=0x7f0c0053;
        public static final int header=0x7f0c0083;
    }
}
