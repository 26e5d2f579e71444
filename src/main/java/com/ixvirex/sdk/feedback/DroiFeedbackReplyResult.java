package com.ixvirex.sdk.feedback;

/**
 * Get the feedback reply result status
 */
public class DroiFeedbackReplyResult {

	/**
	 * Failed to get the list of
	 */
	public static final int ERROR = 0;

	/**
	 * Successfully retrieved the list of
	 */
	public static final int SUCCESS = 1;

	/**
	 * List is empty, no feedback reply
	 */
	public static final int EMPTY = 2;
}
