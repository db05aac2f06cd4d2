package fenlavex.guojiadajuyuan;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int magazine=0x7f020001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
    }
    public static final class id {
        public static final int vfEMagazine=0x7f060000;
    }
    public static final class string {
        public static final int hello=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int menu_previous=0x7f050002;
        public static final int menu_content=0x7f050003;
        public static final int menu_next=0x7f050004;
        public static final int menu_copyright=0x7f050005;
        public static final int menu_music=0x7f050006;
        public static final int menu_exit=0x7f050007;
        public static final int backcover_msg=0x7f050008;
        public static final int backcover_ensure=0x7f050009;
        public static final int backcover_again=0x7f05000a;
        public static final int backcover_cancel=0x7f05000b;
        public static final int frontcover_tst=0x7f05000c;
        public static final int description=0x7f05000d;
        public static final int app_ensure=0x7f05000e;
        public static final int app_exit=0x7f05000f;
        public static final int music_key=0x7f050010;
        public static final int music_on=0x7f050011;
        public static final int music_off=0x7f050012;
        public static final int music_choice=0x7f050013;
        public static final int music_gen=0x7f050014;
        public static final int music_page=0x7f050015;
    }
}
