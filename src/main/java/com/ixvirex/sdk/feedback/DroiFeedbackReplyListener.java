package com.ixvirex.sdk.feedback;

import java.util.List;

/**
 * Receives the reply-list outcome as an int code plus the fetched feedback entries.
 */
public interface DroiFeedbackReplyListener{

	/**
	 * Notification with the result of obtaining the reply list
	 * 
	 * @param result
	 * @param dataMessage
	 */
	public abstract void onResult(int result,
                                  List<DroiFeedbackInfo> dataMessage);
}
