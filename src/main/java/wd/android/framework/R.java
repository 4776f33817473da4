package wd.android.framework;

public final class R {
	private R() {
	}

	public static final class anim {
		public static final int slide_in_from_bottom = 0x7f010004;

		public static final int slide_in_from_top = 0x7f010005;

		public static final int slide_out_to_bottom = 0x7f010006;

		public static final int slide_out_to_top = 0x7f010007;

		private anim() {
		}
	}

	public static final class attr {
		public static final int activeColor = 0x7f030001;
		public static final int activeType = 0x7f030002;
		public static final int behindOffset = 0x7f030004;
		public static final int behindScrollScale = 0x7f030005;
		public static final int behindWidth = 0x7f030006;
		public static final int centered = 0x7f030009;
		public static final int clipPadding = 0x7f03000b;
		public static final int customTypeface = 0x7f03000c;
		public static final int fadeDegree = 0x7f03000d;
		public static final int fadeEnabled = 0x7f03000e;
		public static final int fadeOut = 0x7f03000f;
		public static final int footerColor = 0x7f030010;
		public static final int footerLineHeight = 0x7f030011;
		public static final int footerTriangleHeight = 0x7f030012;
		public static final int inactiveColor = 0x7f030015;
		public static final int inactiveType = 0x7f030016;

		public static final int interpolator = 0x7f030017;

		public static final int layout_role = 0x7f030018;
		public static final int mode = 0x7f03001b;

		public static final int primaryShadowDrawable = 0x7f03001d;

		public static final int primaryShadowWidth = 0x7f03001e;

		public static final int ptrAdapterViewBackground = 0x7f030022;
		public static final int ptrAnimationStyle = 0x7f030023;
		public static final int ptrDrawable = 0x7f030024;
		public static final int ptrDrawableBottom = 0x7f030025;
		public static final int ptrDrawableEnd = 0x7f030026;
		public static final int ptrDrawableStart = 0x7f030027;
		public static final int ptrDrawableTop = 0x7f030028;
		public static final int ptrHeaderBackground = 0x7f030029;
		public static final int ptrHeaderSubTextColor = 0x7f03002a;
		public static final int ptrHeaderTextAppearance = 0x7f03002b;
		public static final int ptrHeaderTextColor = 0x7f03002c;
		public static final int ptrListViewExtrasEnabled = 0x7f03002d;
		public static final int ptrMode = 0x7f03002e;
		public static final int ptrOverScroll = 0x7f03002f;
		public static final int ptrRefreshableViewBackground = 0x7f030030;
		public static final int ptrRotateDrawableWhilePulling = 0x7f030031;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f030032;
		public static final int ptrShowIndicator = 0x7f030033;
		public static final int ptrSubHeaderTextAppearance = 0x7f030034;
		public static final int radius = 0x7f030035;

		public static final int secondaryShadowWidth = 0x7f030036;

		public static final int selectedBold = 0x7f030037;
		public static final int selectedColor = 0x7f030038;
		public static final int selectedSize = 0x7f030039;
		public static final int selectorDrawable = 0x7f03003a;
		public static final int selectorEnabled = 0x7f03003b;
		public static final int sencondaryShadowDrawable = 0x7f03003c;
		public static final int shadowDrawable = 0x7f03003d;
		public static final int shadowWidth = 0x7f03003e;
		public static final int sidebuffer = 0x7f03004c;

		public static final int slideDirection = 0x7f03004d;

		public static final int slideMenuStyle = 0x7f03004e;
		public static final int spacing = 0x7f03004f;
		public static final int textColor = 0x7f030051;
		public static final int textSize = 0x7f030052;
		public static final int titlePadding = 0x7f030054;
		public static final int touchModeAbove = 0x7f030055;
		public static final int touchModeBehind = 0x7f030056;
		public static final int viewAbove = 0x7f030057;
		public static final int viewBehind = 0x7f030058;

		private attr() {
		}
	}

	public static final class styleable {

		public static final int CircleFlowIndicator_activeColor = 0x00000000;

		public static final int CircleFlowIndicator_activeType = 0x00000001;

		public static final int CircleFlowIndicator_centered = 0x00000002;

		public static final int CircleFlowIndicator_fadeOut = 0x00000003;

		public static final int CircleFlowIndicator_inactiveColor = 0x00000004;

		public static final int CircleFlowIndicator_inactiveType = 0x00000005;

		public static final int CircleFlowIndicator_radius = 0x00000006;

		public static final int CircleFlowIndicator_spacing = 0x00000007;

		public static final int[] CircleFlowIndicator = { 0x7f030001,
				0x7f030002, 0x7f030009, 0x7f03000f, 0x7f030015, 0x7f030016,
				0x7f030035, 0x7f03004f };

		public static final int PullToRefresh_adapterViewBackground = 0x00000001;

		public static final int PullToRefresh_headerBackground = 0x00000002;

		public static final int PullToRefresh_headerTextColor = 0x00000003;

		public static final int PullToRefresh_PullToRefresh_headerTextColor = 0x00000000;

		public static final int PullToRefresh_mode_pull = 0x00000004;

		public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000005;

		public static final int PullToRefresh_ptrAnimationStyle = 0x00000006;

		public static final int PullToRefresh_ptrDrawable = 0x00000007;

		public static final int PullToRefresh_ptrDrawableBottom = 0x00000008;

		public static final int PullToRefresh_ptrDrawableEnd = 0x00000009;

		public static final int PullToRefresh_ptrDrawableStart = 0x0000000a;

		public static final int PullToRefresh_ptrDrawableTop = 0x0000000b;

		public static final int PullToRefresh_ptrHeaderBackground = 0x0000000c;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 0x0000000d;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 0x0000000e;

		public static final int PullToRefresh_ptrHeaderTextColor = 0x0000000f;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x00000010;

		public static final int PullToRefresh_ptrMode = 0x00000011;

		public static final int PullToRefresh_ptrOverScroll = 0x00000012;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0x00000013;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x00000014;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x00000015;

		public static final int PullToRefresh_ptrShowIndicator = 0x00000016;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x00000017;

		public static final int[] PullToRefresh = { 0x7f030000,
				0x7f030003, 0x7f030013, 0x7f030014, 0x7f03001c, 0x7f030022,
				0x7f030023, 0x7f030024, 0x7f030025, 0x7f030026, 0x7f030027,
				0x7f030028, 0x7f030029, 0x7f03002a, 0x7f03002b, 0x7f03002c,
				0x7f03002d, 0x7f03002e, 0x7f03002f, 0x7f030030, 0x7f030031,
				0x7f030032, 0x7f030033, 0x7f030034 };

		public static final int SlideMenu_interpolator = 0x00000000;

		public static final int SlideMenu_primaryShadowDrawable = 0x00000001;

		public static final int SlideMenu_primaryShadowWidth = 0x00000002;

		public static final int SlideMenu_secondaryShadowWidth = 0x00000003;

		public static final int SlideMenu_sencondaryShadowDrawable = 0x00000004;

		public static final int SlideMenu_slideDirection = 0x00000005;

		public static final int[] SlideMenu = { 0x7f030017, 0x7f03001d,
				0x7f03001e, 0x7f030036, 0x7f03003c, 0x7f03004d };

		public static final int SlideMenu_Layout_layout_role = 0x00000000;

		public static final int[] SlideMenu_Layout={0x7f030018};

		public static final int SlidingMenu_behindOffset = 0x00000000;

		public static final int SlidingMenu_behindScrollScale = 0x00000001;

		public static final int SlidingMenu_behindWidth = 0x00000002;

		public static final int SlidingMenu_fadeDegree = 0x00000003;

		public static final int SlidingMenu_fadeEnabled = 0x00000004;

		public static final int SlidingMenu_mode = 0x00000005;

		public static final int SlidingMenu_selectorDrawable = 0x00000006;

		public static final int SlidingMenu_selectorEnabled = 0x00000007;

		public static final int SlidingMenu_shadowDrawable = 0x00000008;

		public static final int SlidingMenu_shadowWidth = 0x00000009;

		// View above attributes

		public static final int SlidingMenu_touchModeAbove = 0x0000000a;

		// View behind attributes

		public static final int SlidingMenu_touchModeBehind = 0x0000000b;

		public static final int SlidingMenu_viewAbove = 0x0000000c;

		public static final int SlidingMenu_viewBehind = 0x0000000d;

		public static final int[] SlidingMenu = { 0x7f030004, 0x7f030005,
				0x7f030006, 0x7f03000d, 0x7f03000e, 0x7f03001b, 0x7f03003a,
				0x7f03003b, 0x7f03003d, 0x7f03003e, 0x7f030055, 0x7f030056,
				0x7f030057, 0x7f030058 };

		public static final int TitleFlowIndicator_clipPadding = 0x00000000;

		public static final int TitleFlowIndicator_customTypeface = 0x00000001;

		public static final int TitleFlowIndicator_footerColor = 0x00000002;

		public static final int TitleFlowIndicator_footerLineHeight = 0x00000003;

		public static final int TitleFlowIndicator_footerTriangleHeight = 0x00000004;

		public static final int TitleFlowIndicator_selectedBold = 0x00000005;

		public static final int TitleFlowIndicator_selectedColor = 0x00000006;

		public static final int TitleFlowIndicator_selectedSize = 0x00000007;

		public static final int TitleFlowIndicator_textColor = 0x00000008;

		public static final int TitleFlowIndicator_textSize = 0x00000009;

		public static final int TitleFlowIndicator_titlePadding = 0x0000000a;

		public static final int[] TitleFlowIndicator = { 0x7f03000b,
				0x7f03000c, 0x7f030010, 0x7f030011, 0x7f030012, 0x7f030037,
				0x7f030038, 0x7f030039, 0x7f030051, 0x7f030052, 0x7f030054 };

		public static final int ViewFlow_sidebuffer = 0x00000000;

		public static final int[] ViewFlow = { 0x7f03004c };

		private styleable() {
		}
	}

	public static final class dimen {
		public static final int header_footer_left_right_padding = 0x7f05002c;

		public static final int header_footer_top_bottom_padding = 0x7f05002d;

		public static final int indicator_corner_radius = 0x7f050034;

		public static final int indicator_internal_padding = 0x7f050035;

		public static final int indicator_right_padding = 0x7f050036;

		public static final int slidingmenu_menu_width = 0x7f050073;

		public static final int slidingmenu_shadow_width = 0x7f050074;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int default_ptr_flip = 0x7f06004a;

		public static final int default_ptr_rotate = 0x7f06004b;

		public static final int indicator_arrow = 0x7f0601a4;

		public static final int indicator_bg_bottom = 0x7f0601a5;

		public static final int indicator_bg_top = 0x7f0601a6;

		public static final int shade_bg = 0x7f060201;

		public static final int shadow = 0x7f060202;

		public static final int shadowright = 0x7f060203;

		public static final int xlistview_arrow = 0x7f060253;

		public static final int pull_refresh_arrow_down = 0x7f0601ea;

		public static final int pull_refresh_arrow_up = 0x7f0601eb;

		private drawable() {
		}
	}

	public static final class id {
		public static final int content = 0x7f070065;

		public static final int fl_inner = 0x7f0700cc;

		public static final int fullscreen = 0x7f0700d3;

		public static final int gridview = 0x7f0700de;

		public static final int left = 0x7f07010b;

		public static final int leftslider_layout_above = 0x7f07010c;

		public static final int leftslider_layout_below = 0x7f07010d;

		public static final int main_slider_layout = 0x7f070128;

		public static final int margin = 0x7f07012b;

		public static final int primaryMenu = 0x7f07017a;

		public static final int pull_to_refresh_header = 0x7f070186;

		public static final int pull_to_refresh_image = 0x7f070187;

		public static final int pull_to_refresh_progress = 0x7f070188;

		public static final int pull_to_refresh_sub_text = 0x7f070189;

		public static final int pull_to_refresh_text = 0x7f07018a;

		public static final int pull_to_refresh_updated_at = 0x7f07018b;

		public static final int pull_to_load_image = 0x7f070183;

		public static final int pull_to_load_progress = 0x7f070184;

		public static final int pull_to_load_text = 0x7f070185;

		public static final int right = 0x7f0701b4;

		public static final int scrollview = 0x7f0701c1;

		public static final int secondaryMenu = 0x7f0701c5;

		public static final int selected_view = 0x7f0701ce;

		public static final int slidingmenumain = 0x7f0701e4;

		public static final int viewpager = 0x7f070221;

		/**
		 * WEBVIEW ID
		 */
		public static final int webview = 0x7f070229;

		public static final int xlistview_footer_content = 0x7f070238;

		public static final int xlistview_footer_hint_textview = 0x7f070239;

		public static final int xlistview_footer_progressbar = 0x7f07023a;

		public static final int xlistview_header_arrow = 0x7f07023b;

		public static final int xlistview_header_content = 0x7f07023c;

		public static final int xlistview_header_hint_textview = 0x7f07023d;

		public static final int xlistview_header_progressbar = 0x7f07023e;

		public static final int xlistview_header_text = 0x7f07023f;

		public static final int xlistview_header_time = 0x7f070240;

		private id() {
		}
	}

	public static final class layout {
		public static final int pull_refresh_footer = 0x7f080071;

		public static final int pull_refresh_header = 0x7f080072;

		public static final int pull_to_refresh_header_horizontal = 0x7f080074;

		public static final int pull_to_refresh_header_vertical = 0x7f080075;

		public static final int slidingmenu_leftslider_main = 0x7f080076;

		public static final int slidingmenumain = 0x7f080077;

		public static final int xlistview_footer = 0x7f08007f;

		public static final int xlistview_header = 0x7f080080;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0a000c;

		public static final int ptr_last_updated = 0x7f0a00fe;

		public static final int ptr_pull_to_refresh = 0x7f0a00ff;

		public static final int ptr_refreshing = 0x7f0a0100;

		public static final int ptr_release_to_refresh = 0x7f0a0101;

		public static final int pull_refresh_footer_pull = 0x7f0a0102;

		public static final int pull_refresh_header_pull = 0x7f0a0103;

		public static final int pull_refresh_loading = 0x7f0a0104;

		public static final int pull_refresh_loosen = 0x7f0a0105;

		public static final int pull_refresh_refreshing = 0x7f0a0106;

		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0a0108;

		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0a0109;

		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0a010a;

		public static final int pull_to_refresh_pull_label = 0x7f0a010b;

		public static final int pull_to_refresh_refreshing_label = 0x7f0a010c;

		public static final int pull_to_refresh_release_label = 0x7f0a010d;

		public static final int pull_to_refresh_tap = 0x7f0a010e;

		public static final int pulldown_head_refreshing = 0x7f0a010f;

		public static final int pulldown_load_finish = 0x7f0a0110;

		public static final int pulldown_load_more = 0x7f0a0111;

		public static final int pulldown_loading = 0x7f0a0112;

		public static final int pulldown_loosen_refreshing = 0x7f0a0113;

		public static final int pulldown_refreshing = 0x7f0a0114;

		public static final int pulldown_refreshing_lasttime = 0x7f0a0115;

		public static final int xlistview_footer_hint_normal = 0x7f0a0190;

		public static final int xlistview_footer_hint_ready = 0x7f0a0191;

		public static final int xlistview_header_hint_loading = 0x7f0a0192;

		public static final int xlistview_header_hint_normal = 0x7f0a0193;

		public static final int xlistview_header_hint_ready = 0x7f0a0194;

		public static final int xlistview_header_last_time = 0x7f0a0195;

		private string() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0000;

		public static final int AppTheme = 0x7f0b0001;

		public static final int TextShadow = 0x7f0b0003;

		private style() {
		}
	}
}
