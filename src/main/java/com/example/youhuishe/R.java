package com.example.youhuishe;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int red=0x7f040000;
    }
    public static final class dimen {
 
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int chao=0x7f020000;
        public static final int chao_xuanze=0x7f020001;
        public static final int fanhui=0x7f020002;
        public static final int guanbi=0x7f020003;
        public static final int header=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int image_fail=0x7f020006;
        public static final int image_indicator=0x7f020007;
        public static final int jiu=0x7f020008;
        public static final int jiu_xuanze=0x7f020009;
        public static final int loading=0x7f02000a;
        public static final int miao=0x7f02000b;
        public static final int miao_xuanze=0x7f02000c;
        public static final int quan=0x7f02000d;
        public static final int shijiu=0x7f02000e;
        public static final int shijiu_xuanze=0x7f02000f;
        public static final int shuaxin=0x7f020010;
        public static final int weixin=0x7f020011;
        public static final int yuanjiao=0x7f020012;
        public static final int yugao=0x7f020013;
        public static final int yugao_xuanze=0x7f020014;
    }
    public static final class id {
        public static final int action_settings=0x7f09001c;
        public static final int button1=0x7f090001;
        public static final int button2=0x7f090002;
        public static final int button3=0x7f090003;
        public static final int button4=0x7f090004;
        public static final int button5=0x7f090005;
        public static final int deal_num=0x7f090015;
        public static final int fenxiang=0x7f09000a;
        public static final int footer_progress=0x7f090011;
        public static final int imageView1=0x7f090019;
        public static final int imgSwitcher=0x7f09001b;
        public static final int layout_bottom=0x7f090000;
        public static final int layout_top=0x7f090006;
        public static final int list_footview=0x7f09000f;
        public static final int list_header=0x7f09001a;
        public static final int now_price=0x7f090016;
        public static final int num_iid=0x7f090013;
        public static final int origin_price=0x7f090017;
        public static final int pic=0x7f090012;
        public static final int quan=0x7f09000b;
        public static final int relativeLayout1=0x7f090008;
        public static final int relativeLayout2=0x7f090009;
        public static final int shuaxin=0x7f09000d;
        public static final int status=0x7f090018;
        public static final int textView1=0x7f090007;
        public static final int textView2=0x7f09000c;
        public static final int text_view=0x7f090010;
        public static final int title=0x7f090014;
        public static final int webView1=0x7f09000e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int detail_web=0x7f030001;
        public static final int list_footer=0x7f030002;
        public static final int list_item=0x7f030003;
        public static final int loading=0x7f030004;
        public static final int lunbo=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
 
        public static final int AppBaseTheme=0x7f070000;

        public static final int AppTheme=0x7f070001;
    }
}
