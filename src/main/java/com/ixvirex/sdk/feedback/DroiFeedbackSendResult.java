package com.ixvirex.sdk.feedback;

/**
 * Return the sending feedback result status
 * 
 */
public class DroiFeedbackSendResult {

	/**
	 * Failed to send feedback
	 */
	public static final int FAILED = 0;

	/**
	 * Content not found
	 */
	public static final int CONTENT_NOT_FOUND = 1;

	/**
	 * Contact not found
	 */
	public static final int CONTACT_NOT_FOUND = 2;

	/**
	 * Feedback content null
	 */
	public static final int FEEDBACK_NOT_FOUND = 3;

	/**
	 * Failed to upload image
	 */
	public static final int UPLOAD_IMAGE_FAILED = 5;

	/**
	 * Contact and contact determine the illegal (regular illegal)
	 */
	public static final int CONTACT_INVALID = 4;

	/**
	 * Sent feedback successfully
	 */
	public static final int SUCCESS = 6;
}
