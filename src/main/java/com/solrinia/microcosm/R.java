package com.solrinia.microcosm;

public final class R {
    public static final class array {
        public static final int parts_choices=0x7f060000;
        public static final int parts_values=0x7f060001;
        public static final int speeds_choices=0x7f060002;
        public static final int speeds_values=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int instructions_gb=0x7f020001;
        public static final int instructions_hc=0x7f020002;
        public static final int thumbnail=0x7f020003;
    }
    public static final class id {
        public static final int btn_ok=0x7f080000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int about=0x7f050027;
        public static final int about_message=0x7f050009;
        public static final int app_name=0x7f050000;
        public static final int app_name_free=0x7f050006;
        public static final int bg_color=0x7f050011;
        public static final int cam_rock=0x7f05001a;
        public static final int cam_speed=0x7f05001f;
        public static final int cancel=0x7f05000a;
        public static final int cat_about=0x7f050026;
        public static final int cat_color=0x7f050010;
        public static final int cat_motion=0x7f050019;
        public static final int cat_performance=0x7f05000e;
        public static final int cat_reset=0x7f050022;
        public static final int cell_color=0x7f050012;
        public static final int cell_color_2=0x7f050015;
        public static final int cell_color_3=0x7f050017;
        public static final int choose_color=0x7f05000b;
        public static final int defaults=0x7f050023;
        public static final int defaults_set=0x7f050024;
        public static final int defaults_warning=0x7f050025;
        public static final int description=0x7f050008;
        public static final int dialog_title_fallback=0x7f050004;
        public static final int get_paid=0x7f05000d;
        public static final int jitter=0x7f050020;
        public static final int main_info=0x7f050001;
        public static final int main_info_tablet=0x7f050002;
        public static final int more_colors=0x7f050013;
        public static final int ok=0x7f050003;
        public static final int prefs_name=0x7f050007;
        public static final int spawn=0x7f05001c;
        public static final int summ_cam_rock=0x7f05001b;
        public static final int summ_cell_color_2=0x7f050016;
        public static final int summ_cell_color_3=0x7f050018;
        public static final int summ_jitter=0x7f050021;
        public static final int summ_more_colors=0x7f050014;
        public static final int summ_spawn=0x7f05001d;
        public static final int summ_spawn_unpaid=0x7f05001e;
        public static final int total_parts=0x7f05000f;
        public static final int unpaid=0x7f05000c;
        public static final int version=0x7f050005;
    }
    public static final class style {
        public static final int DialogThemeSelector=0x7f070001;
        public static final int StandardThemeSelector=0x7f070000;
    }
    public static final class styleable {
        public static final int[] ChildPrefAttrs={0x01010094};
        public static final int ChildPrefAttrs_android_preferenceLayoutChild=0;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
