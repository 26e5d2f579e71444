package com.ixvirex.sdk.feedback;

public final class R {
	public static final class layout {
		/** The layout resource for the feedback activity */
		public static final int droi_feedback_activity_layout = 0x7f04004a;
		/** The layout resource for Reply item */
		public static final int droi_feedback_reply_item = 0x7f04004b;
		/** The layout resource for the reply view */
		public static final int droi_feedback_reply_layout = 0x7f04004c;
		/** The layout resource for sending feedback */
		public static final int droi_feedback_send_layout = 0x7f04004d;
	}

	public static final class string {
		/** Default string for contact input hint */
		public static final int droi_feedback_contact_hint = 0x7f07002e;
		/** Default string for content input hint */
		public static final int droi_feedback_content_hint = 0x7f07002f;
		/** Display when failed */
		public static final int droi_feedback_error_text = 0x7f070030;
		/** Default string for TopBar submit button text */
		public static final int droi_feedback_menu_submit = 0x7f070031;
		/** Default string for no feedback */
		public static final int droi_feedback_no_feedback_text = 0x7f070032;
		/** Display when there is not reply */
		public static final int droi_feedback_no_reply_text = 0x7f070033;
		/** Display the reply button */
		public static final int droi_feedback_reply_text = 0x7f070034;
		/** Default string for sending feedback button */
		public static final int droi_feedback_send_button_text = 0x7f070035;
		/** Default string for title */
		public static final int droi_feedback_title = 0x7f070036;
		/** Button display text */
		public static final int droi_feedback_topbar_submit_text = 0x7f070037;
		/** Default string for TopBar title */
		public static final int droi_feedback_topbar_title_text = 0x7f070038;

		/** Default string for commit contact */
		public static final int droi_feedback_commit_contact = 0x7f070025;
		/** Default string for commit contact invalid */
		public static final int droi_feedback_commit_contact_invalid = 0x7f070026;
		/** Default string for commit content */
		public static final int droi_feedback_commit_content = 0x7f070027;
		/** Default string for commit failed */
		public static final int droi_feedback_commit_failed = 0x7f070028;
		/** Default string for commit failed network */
		public static final int droi_feedback_commit_failed_network = 0x7f070029;
		/** Default string for Feedback */
		public static final int droi_feedback_commit_feedback = 0x7f07002a;
		/** Default string for commit successful */
		public static final int droi_feedback_commit_successful = 0x7f07002b;
		/** Default string for commit title */
		public static final int droi_feedback_commit_title = 0x7f07002c;
		/** Default string for commiting */
		public static final int droi_feedback_commiting = 0x7f07002d;
	}

	public static final class id {
		/** TopBar back button Id */
		public static final int droi_feedback_back_btn = 0x7f0d010a;
		/** The id for Contact */
		public static final int droi_feedback_contact = 0x7f0d0116;
		/** The id for layout container */
		public static final int droi_feedback_container = 0x7f0d010d;
		/** The id for Content */
		public static final int droi_feedback_content = 0x7f0d0117;
		/** TextView for feedback content */
		public static final int droi_feedback_content_textview = 0x7f0d010e;
		/** The TextView Id for the feedback creat time */
		public static final int droi_feedback_create_time_textview = 0x7f0d010f;
		/** TextView for no repley */
		public static final int droi_feedback_no_reply = 0x7f0d0112;
		/** Pull down refresh layout */
		public static final int droi_feedback_refresh_layout = 0x7f0d0113;
		/** The id for the item */
		public static final int droi_feedback_reply_item_contatiner = 0x7f0d0114;
		/** TextView for feedback reply */
		public static final int droi_feedback_reply_textview = 0x7f0d0110;
		/** The TextView Id for the feedback reply time */
		public static final int droi_feedback_reply_time_textview = 0x7f0d0111;
		/** The id for Send */
		public static final int droi_feedback_send = 0x7f0d0118;
		/** TopBar submit button Id */
		public static final int droi_feedback_submit_btn = 0x7f0d010c;
		/** The id for Title */
		public static final int droi_feedback_title = 0x7f0d0115;
		/** Top Bar View Id */
		public static final int droi_feedback_title_bar = 0x7f0d0109;
		/** TopBack Title View Id */
		public static final int droi_feedback_topbar_title = 0x7f0d010b;
	}

	public static final class drawable {
		/** Bitmap resources or button */
		public static final int droi_feedback_back_arrow = 0x7f02005a;
		/** Bitmap resources or button */
		public static final int droi_feedback_editsharp = 0x7f02005b;
		/** Button for sending feedback */
		public static final int droi_feedback_send_btn_normal = 0x7f02005c;
		/** Button for sending feedback */
		public static final int droi_feedback_send_btn_pressed = 0x7f02005d;
		/** Button for sending feedback */
		public static final int droi_feedback_send_btn_selector = 0x7f02005e;
		/** Bitmap resources or button */
		public static final int droi_feedback_write_feedback = 0x7f02005f;
	}
}
