package com.valnero.animation;

public final class R {

    private R() {
    }
    
    public static final class string
    {
        private string()
        {
        }

        public static final int app_name = 2131755061;
    }


    public static final class id
    {
        private id() {}

        public static final int ae_composition_preview = 2131296299;
        public static final int back = 2131296319;
        public static final int border_left_bottom_0 = 2131296332;
        public static final int border_left_bottom_1 = 2131296333;
        public static final int border_left_top_0 = 2131296334;
        public static final int border_left_top_1 = 2131296335;
        public static final int border_right_bottom_0 = 2131296337;
        public static final int border_right_bottom_1 = 2131296338;
        public static final int border_right_top_0 = 2131296339;
        public static final int border_right_top_1 = 2131296340;
        public static final int draw_pad_touch_view = 2131296455;
        public static final int draw_pad_view = 2131296456;
        public static final int edit_view = 2131296466;
        public static final int hand_draw_view = 2131296522;
        public static final int left_bottom_corner = 2131296593;
        public static final int left_top_corner = 2131296594;
        public static final int logo_view = 2131296619;
        public static final int move_hand = 2131296678;
        public static final int right_bottom_corner = 2131296794;
        public static final int right_top_corner = 2131296797;
        public static final int root = 2131296800;
        public static final int shou_hui_view = 2131296856;
        public static final int slider = 2131296867;
        public static final int video_position_frame = 2131297078;
    }


    public static final class layout
    {
        private layout() {}

        public static final int ae_preview_view = 2131492947;
        public static final int draw_pad_touch_view = 2131492986;
        public static final int draw_pad_view_player = 2131492987;
        public static final int hand_draw_pad_view = 2131493023;
        public static final int mtv_draw_pad_view = 2131493086;
        public static final int pic_filter_view = 2131493103;
        public static final int progress_drag_bar = 2131493104;
        public static final int rongtu_k_ge_draw_pad_view = 2131493105;
    }


    public static final class drawable
    {
        private drawable() {}

        public static final int hand_draw_set_gesture_ico = 2131230982;
        public static final int home_zhuashou_ico = 2131230994;
        public static final int pic_delete_ico = 2131231148;
        public static final int rongtu = 2131231191;
        public static final int slider_aixin = 2131231267;
        public static final int slider_bofang = 2131231268;
        public static final int slider_dunpai = 2131231269;
        public static final int slider_jinshu = 2131231270;
        public static final int slider_ma = 2131231271;
        public static final int slider_red_circle = 2131231272;
        public static final int slider_shandian = 2131231273;
        public static final int slider_shizhong = 2131231274;
        public static final int slider_xiaoyazi = 2131231275;
        public static final int slider_xingxing = 2131231276;
        public static final int slider_yinfu = 2131231277;
        public static final int sticker_delete = 2131231280;
        public static final int sticker_edit_ico = 2131231282;
        public static final int sticker_rorate_ico = 2131231284;
        public static final int sticker_rotate = 2131231285;
    }


    public static final class attr
    {
        private attr() {}

        public static final int fill = 2130968852;
        public static final int fillColor = 2130968853;
        public static final int naturalColors = 2130969064;
        public static final int pathColor = 2130969087;
        public static final int pathWidth = 2130969088;
        public static final int svg = 2130969251;
    }


    public static final class styleable
    {
        private styleable() {}

        public static final int[] PathView = {
            2130968852, 2130968853, 2130969064, 2130969087,
            2130969088, 2130969251
        };

        public static final int PathView_fill = 0;

        public static final int PathView_fillColor = 1;

        public static final int PathView_naturalColors = 2;

        public static final int PathView_pathColor = 3;

        public static final int PathView_pathWidth = 4;

        public static final int PathView_svg = 5;
    }
}
