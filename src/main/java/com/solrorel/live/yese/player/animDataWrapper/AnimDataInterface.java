/*
 * Declares the single call every animation wrapper implements to prepare its data and then show
 * the animation.
 */
package com.solrorel.live.yese.player.animDataWrapper;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxHelper.Cocos2dxHelperListener;

public interface AnimDataInterface {
	public void startLoadUrlToShowAnim(final Context context, final Cocos2dxHelperListener listener);
}
