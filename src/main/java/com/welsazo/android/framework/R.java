package com.welsazo.android.framework;

public final class R {
    public static final class anim {
        public static final int in_from_left=0x7f040000;
        public static final int in_from_right=0x7f040001;
        public static final int out_to_left=0x7f040002;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
    }
    public static final class color {
        public static final int dialog_btn_text_color=0x7f060005;
        public static final int dialog_link_color=0x7f060006;
        public static final int dialog_text_color=0x7f060004;
        public static final int dialog_title_color=0x7f060003;
        public static final int list_choose_color=0x7f060000;
        public static final int menu_text_color=0x7f060002;
        public static final int tellstory_title_color=0x7f060007;
        public static final int text_color=0x7f060001;
    }
    public static final class drawable {
        public static final int addstory=0x7f020000;
        public static final int back_button_normal=0x7f020001;
        public static final int back_button_selector=0x7f020002;
        public static final int barbg=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int bm_loading=0x7f020005;
        public static final int bookshelf_footer_bg=0x7f020006;
        public static final int bookshelf_layer_center=0x7f020007;
        public static final int bookshelf_layer_left=0x7f020008;
        public static final int bookshelf_layer_right=0x7f020009;
        public static final int button_bg=0x7f02000a;
        public static final int complete_button_normal=0x7f02000b;
        public static final int complete_button_selector=0x7f02000c;
        public static final int default_story_icon=0x7f02000d;
        public static final int delete_story=0x7f02000e;
        public static final int dialog_background_black=0x7f02000f;
        public static final int dialog_background_red=0x7f020010;
        public static final int dialog_background_white=0x7f020011;
        public static final int dialog_bg=0x7f020012;
        public static final int dialog_txt_bg=0x7f020013;
        public static final int download=0x7f020014;
        public static final int font_bg=0x7f020015;
        public static final int ic_launcher=0x7f020016;
        public static final int icon=0x7f020017;
        public static final int imageview_background=0x7f020018;
        public static final int input_bg=0x7f020019;
        public static final int light_btn=0x7f02001a;
        public static final int light_button_normal=0x7f02001b;
        public static final int light_button_selector=0x7f02001c;
        public static final int list_bg=0x7f02001d;
        public static final int list_gradient=0x7f02001e;
        public static final int list_item_bg=0x7f02001f;
        public static final int manager_button_normal=0x7f020020;
        public static final int manager_button_selector=0x7f020021;
        public static final int menu_button_bg=0x7f020022;
        public static final int menu_button_normal=0x7f020023;
        public static final int menu_button_selector=0x7f020024;
        public static final int navigator_top_bar_back=0x7f020025;
        public static final int navigator_top_bar_bg=0x7f020026;
        public static final int navigator_top_bar_finish=0x7f020027;
        public static final int navigator_top_bar_manage=0x7f020028;
        public static final int next_btn=0x7f020029;
        public static final int next_button_normal=0x7f02002a;
        public static final int next_button_selector=0x7f02002b;
        public static final int pause_button=0x7f02002c;
        public static final int pic_bg=0x7f02002d;
        public static final int play_button=0x7f02002e;
        public static final int pre_btn=0x7f02002f;
        public static final int pre_button_normal=0x7f020030;
        public static final int pre_button_selector=0x7f020031;
        public static final int prgs_bg=0x7f020032;
        public static final int prgs_progress=0x7f020033;
        public static final int splash=0x7f020034;
        public static final int voice_btn=0x7f020035;
        public static final int voice_button_normal=0x7f020036;
        public static final int voice_button_selector=0x7f020037;
    }
    public static final class id {
        public static final int adStub=0x7f08000c;
        public static final int adView=0x7f080001;
        public static final int ad_panel=0x7f080000;
        public static final int back=0x7f080015;
        public static final int book_pic=0x7f080006;
        public static final int book_pic_outer=0x7f080007;
        public static final int center_point=0x7f080008;
        public static final int content=0x7f080005;
        public static final int delete=0x7f080013;
        public static final int down_percentage=0x7f080012;
        public static final int func=0x7f080017;
        public static final int gridview=0x7f080019;
        public static final int listview=0x7f080018;
        public static final int load_root=0x7f080002;
        public static final int navigator=0x7f080014;
        public static final int next=0x7f08000a;
        public static final int pic=0x7f080004;
        public static final int prev=0x7f080009;
        public static final int progress=0x7f080011;
        public static final int speech=0x7f08000b;
        public static final int story_download=0x7f08000e;
        public static final int story_icon=0x7f08000d;
        public static final int story_name=0x7f08000f;
        public static final int story_size=0x7f080010;
        public static final int title=0x7f080016;
        public static final int webview=0x7f080003;
    }
    public static final class layout {
        public static final int ad_stub=0x7f030000;
        public static final int bm_loading=0x7f030001;
        public static final int bm_pay=0x7f030002;
        public static final int bm_story=0x7f030003;
        public static final int learnenglish=0x7f030004;
        public static final int list_storydownload=0x7f030005;
        public static final int list_storyshelf=0x7f030006;
        public static final int main=0x7f030007;
        public static final int navigator=0x7f030008;
        public static final int splash=0x7f030009;
        public static final int storydownload=0x7f03000a;
        public static final int storyshelf=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int dialog_about=0x7f070001;
        public static final int dialog_buy=0x7f070000;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_baidu_mobads_AdView.
           @see #com_baidu_mobads_AdView_adSize
         */
        public static final int[] com_baidu_mobads_AdView = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.welsazo.android.framework.R.attr#adSize}
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
        */
        public static final int com_baidu_mobads_AdView_adSize = 0;
    };
}
