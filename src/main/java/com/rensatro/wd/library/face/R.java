package com.rensatro.wd.library.face;

public final class R {
	private R() {
	}

	/**
	 * 字符串
	 */
	public static final class string {
		private string() {
		}

		public static final int app_name = 2131755065;
		
		public static final int face_gather = 2131755245;
		public static final int face_hint = 2131755246;
		public static final int face_identify = 2131755247;
		public static final int face_login = 2131755248;
		public static final int face_verification = 2131755249;
		public static final int pwd_login = 2131755489;

		public static final int liveness_eye = 2131755271;

		public static final int liveness_good = 2131755274;

		public static final int liveness_head_down = 2131755275;

		public static final int liveness_head_left = 2131755276;
		public static final int liveness_head_left_right = 2131755277;
		public static final int liveness_head_right = 2131755278;

		public static final int liveness_head_up = 2131755279;
		public static final int liveness_mouth = 2131755280;
		public static final int upload_failed = 2131755610;

		public static final int camera_permissions_decline = 2131755100;

		public static final int detect_face_in = 2131755216;

		public static final int detect_head_down = 2131755217;

		public static final int detect_head_left = 2131755218;

		public static final int detect_head_right = 2131755219;

		public static final int detect_head_up = 2131755220;

		public static final int detect_keep = 2131755221;

		public static final int detect_low_light = 2131755222;

		public static final int detect_no_face = 2131755223;

		public static final int detect_occ_face = 2131755224;

		public static final int detect_standard = 2131755225;

		public static final int detect_timeout = 2131755226;

		public static final int detect_zoom_in = 2131755227;

		public static final int detect_zoom_out = 2131755228;
		public static final int liveness_eye_left = 2131755272;
		public static final int liveness_eye_right = 2131755273;
		public static final int scan_timeout = 2131755526;
	}

	/**
	 * 图片
	 */
	public static final class mipmap {
		private mipmap() {
		}
		
		public static final int back_password = 2131623947;
		public static final int ic_back_black = 2131624043;
		public static final int ic_back_white = 2131624044;
		public static final int face_photo_bg = 2131624022;
		public static final int retry = 2131624185;
	}

	/**
	 * 原始文件
	 */
	public static final class raw {
		private raw() {
		}

		public static final int detect_face_in = 2131689472;

		public static final int face_good = 2131689473;

		public static final int liveness_eye = 2131689474;

		public static final int liveness_head_down = 2131689475;

		public static final int liveness_head_left = 2131689476;

		public static final int liveness_head_left_right = 2131689477;

		public static final int liveness_head_right = 2131689478;

		public static final int liveness_head_up = 2131689479;

		public static final int liveness_mouth = 2131689480;
	}

	/**
	 * 布局
	 */
	public static final class layout {
		private layout() {
		}

		public static final int common_activity_face = 2131492976;
	}

	public static final class id {
		private id() {
		}
		public static final int face_layout = 2131296581;
		public static final int tv_bottom_back = 2131297172;
		public static final int tv_hint = 2131297211;
		public static final int tv_hint_tips = 2131297212;
		public static final int tv_retry_face = 2131297255;
		public static final int tv_tips = 2131297275;
		public static final int iv_top_back = 2131296756;
		public static final int camera_mysurfaceview = 2131296462;
		public static final int tv_title = 2131297276;
	}

	public static final class drawable {
		private drawable() {
		}

		/**
		 * 圈
		 */
		public static final int circle = 2131230862;
	}

	/**
	 * 维度
	 */
	public static final class dimen {
		private dimen() {
		}

		/**
		 * 面部填充物
		 */
		public static final int common_face_padding = 2131165366;
		public static final int common_face_login_drawable_padding = 2131165365;

		/**
		 * 面部头衔
		 */
		public static final int common_face_title_font = 2131165367;
	}

	/**
	 * 颜色
	 */
	public static final class color {
		private color() {
		}

		/**
		 * 面部字体
		 */
		public static final int common_face_font = 2131099727;
	}
}
