package com.android.volley;

public final class R {

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080007;
		public static final int activity_vertical_margin = 0x7f080010;
	}

	public static final class string {
		public static final int action_settings = 0x7f07002e;
		public static final int app_name = 0x7f070030;
		public static final int hello_world = 0x7f070035;
	}
}
