package com.ixvirex.sdk.feedback;

/**
 * Message callback
 * 
 */
public interface DroiFeedbackSendListener {

	/**
	 * Return the result of the call to send feedback
	 * 
	 * @param result
	 */
	public abstract void onReturned(int result);
}
