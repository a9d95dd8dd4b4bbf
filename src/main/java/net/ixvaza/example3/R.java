package net.ixvaza.example3;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int ic_camera_switch=0x7f020001;
        public static final int ic_flash_off_white=0x7f020002;
        public static final int ic_flash_on_white=0x7f020003;
        public static final int ic_intro=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int ic_settings_holo_light=0x7f020006;
        public static final int ic_switch_photo_facing_holo_light=0x7f020007;
        public static final int ic_videocam_off=0x7f020008;
        public static final int ic_videocam_on=0x7f020009;
        public static final int progress_large_white=0x7f02000a;
        public static final int spinner_white_76=0x7f02000b;
    }
    public static final class id {
        public static final int action_settings=0x7f080025;
        public static final int bitrate=0x7f080003;
        public static final int camera=0x7f080006;
        public static final int cancel=0x7f080017;
        public static final int channel_name=0x7f080004;
        public static final int flash=0x7f080005;
        public static final int imageView=0x7f080000;
        public static final int indicationPassword=0x7f080013;
        public static final int indicationQuality=0x7f080015;
        public static final int indicationSecUri=0x7f08000f;
        public static final int indicationUri=0x7f08000d;
        public static final int indicationUsername=0x7f080011;
        public static final int password=0x7f080014;
        public static final int progress_bar=0x7f080009;
        public static final int quality=0x7f080016;
        public static final int radio=0x7f08001c;
        public static final int radio1=0x7f08001d;
        public static final int radio2=0x7f08001e;
        public static final int radio3=0x7f08001f;
        public static final int radio6=0x7f080020;
        public static final int radio7=0x7f080021;
        public static final int radio8=0x7f080022;
        public static final int radio9=0x7f080023;
        public static final int save=0x7f080018;
        public static final int scrollView=0x7f08001b;
        public static final int secondaryUri=0x7f080010;
        public static final int server_layout=0x7f08000a;
        public static final int settings=0x7f080008;
        public static final int start=0x7f080007;
        public static final int surface=0x7f080002;
        public static final int surface_layout=0x7f080001;
        public static final int table=0x7f08000c;
        public static final int textView=0x7f08000b;
        public static final int textView2=0x7f08001a;
        public static final int uri=0x7f08000e;
        public static final int username=0x7f080012;
        public static final int video_layout=0x7f080019;
        public static final int videoqualitysettings_cancel=0x7f080024;
    }
    public static final class layout {
        public static final int activity_splash_screen=0x7f030000;
        public static final int main=0x7f030001;
        public static final int server_settings=0x7f030002;
        public static final int video_settings=0x7f030003;
    }
    public static final class menu {
        public static final int menu_splash_screen=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int camera=0x7f060001;
        public static final int cancel=0x7f060002;
        public static final int default_bitrate=0x7f060003;
        public static final int default_channel_id=0x7f060004;
        public static final int default_stream=0x7f060005;
        public static final int enter_your_number=0x7f060006;
        public static final int flash=0x7f060007;
        public static final int hello_world=0x7f060008;
        public static final int password=0x7f060009;
        public static final int password_hint=0x7f06000a;
        public static final int please_type_in_your_number=0x7f06000b;
        public static final int quality=0x7f06000c;
        public static final int save=0x7f06000d;
        public static final int secondary_uri=0x7f06000e;
        public static final int start=0x7f06000f;
        public static final int stream_settings=0x7f060010;
        public static final int title_activity_splash_screen=0x7f060011;
        public static final int uri=0x7f060012;
        public static final int username=0x7f060013;
        public static final int username_hint=0x7f060014;
        public static final int video_quality=0x7f060015;
        public static final int video_quality_settings=0x7f060016;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int EditText=0x7f050001;
        public static final int RadioButton=0x7f050002;
    }
}
