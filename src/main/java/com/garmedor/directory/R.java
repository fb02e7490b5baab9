package com.garmedor.directory;

public final class R
{
	public static final class dimen
	{
		public static final int activity_horizontal_margin = 0x7f070005;

		public static final int activity_vertical_margin = 0x7f070006;
	}

	public static final class drawable
	{
		public static final int ic_action_search = 0x7f020078;

		public static final int ic_launcher = 0x7f02008c;
	}

	public static final class id
	{
		public static final int action_settings = 0x7f060104;
	}

	public static final class layout
	{
		public static final int activity_main = 0x7f030011;
	}

	public static final class menu
	{
		public static final int main = 0x7f0c0000;
	}

	public static final class string
	{
		public static final int action_settings = 0x7f08011c;

		public static final int app_name = 0x7f080006;
	}

	public static final class style
	{
		public static final int AppBaseTheme = 0x7f090001;

		public static final int AppTheme = 0x7f090000;
	}
}
