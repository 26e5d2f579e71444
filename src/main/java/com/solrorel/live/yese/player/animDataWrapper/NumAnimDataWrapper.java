/*
 * Shows a gift animation that needs two local images, the sender's avatar and the gift icon, so it
 * is sent to Lua only once both paths are known. startLoadUrlToShowAnim looks each image up in the
 * shared image cache by Utils.stringMD5 of its URL and starts a Picasso download for each miss.
 * Whichever source supplies the second path calls showAnim. For example, with the avatar cached
 * and the gift icon missing, nothing is shown at start, and the gift download's callback finds
 * senderIconPath set and shows. createTime tags both log lines, so one wrapper's start and show
 * can be matched.
 */
package com.solrorel.live.yese.player.animDataWrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrorel.live.ccx.LuaJavaBridge;
import com.solrorel.live.yese.common.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper.Cocos2dxHelperListener;
import org.json.JSONObject;

public class NumAnimDataWrapper implements AnimDataInterface{
	private static final String TAG = "NumAnimDataWrapper";
	private String senderName;
	private String senderId;
	private String senderUrl;
	private String senderIconPath;
	private String showerName;
	
	private String giftUrl;
	private String giftIconPath;
	
	private int giftId;
	private int giftNum;
	/**
	 * Creation time in milliseconds as text, used only in log output.
	 */
	private String createTime;
	
	public NumAnimDataWrapper( String sName, String sId, String showerName, int num , String senderUrl, int giftId, String giftUrl) {
		this.senderName = sName;
		this.senderId = sId;
		this.showerName = showerName;
		this.giftNum = num;
		this.giftId = giftId;
		this.senderUrl = senderUrl;
		this.giftUrl = giftUrl;
		this.senderIconPath = null;
		this.giftIconPath = null;
		this.createTime = Long.toString(System.currentTimeMillis());
	}

	@Override
	public void startLoadUrlToShowAnim(Context context,Cocos2dxHelperListener listener) {

		String tcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File image_cache_folder = new File( tcardPath + "/VShow/ImageCache" );
		if( !image_cache_folder.exists() ) {
			image_cache_folder.mkdirs();
		}
		

		final String senderIconFilePath = image_cache_folder + "/" + Utils.stringMD5(this.senderUrl);
		File sender_cache_file = new File(senderIconFilePath);
		if( sender_cache_file.exists()) {
			this.senderIconPath = senderIconFilePath;
		}
		
		final String giftIconFilePath = image_cache_folder + "/" + Utils.stringMD5(this.giftUrl);
		File gift_cache_file = new File(giftIconFilePath);
		if( gift_cache_file.exists()) {
			this.giftIconPath = giftIconFilePath;
			// The start path shows the animation only when both images were cached. Otherwise a
			// download callback does it.
			if( senderIconPath != null ) {
				showAnim(listener);
			}
		}
		// Logs which paths the cache lookup filled. A null entry means a download is started for
		// that image.
		Utils.log(NumAnimDataWrapper.TAG, "startLoadUrlToShowAnim", "createTime:" + this.createTime +", giftIconPath:" + this.giftIconPath + ", senderIconPath:" + this.senderIconPath );

		if( senderIconPath == null ) {
			Picasso.with(context).load( this.senderUrl ).into(new Target() {
				@Override
				public void onPrepareLoad(Drawable arg0) {
					PendingTargets.hold(this);
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					PendingTargets.release(this);
					File cacheFile = new File( senderIconFilePath );
					try {
						Bitmap zoomBmp = Utils.zoomImage( bitmap, 64, 64 );
						Bitmap cornerBmp = Utils.getRoundedCornerBitmap( zoomBmp );
						FileOutputStream ostream = new FileOutputStream( cacheFile );
						cornerBmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
						ostream.close();
					} catch( Exception e ) {
						e.printStackTrace();
					}

					// Each callback stores its own path and then shows only if the other path is
					// already set, so the download that finishes last triggers the animation.
					senderIconPath = senderIconFilePath;
					synchronized(NumAnimDataWrapper.this) {
						if( giftIconPath != null ) {
							showAnim(listener);
						}
					}
				}

				@Override
				public void onBitmapFailed(Drawable arg0) {
					// If either download fails, its path stays null and the animation is never
					// shown.
					PendingTargets.release(this);
				}
			});
		}
		if( giftIconPath == null ) {
			Picasso.with(context).load(this.giftUrl).into(new Target() {
				@Override
				public void onPrepareLoad(Drawable arg0) {
					PendingTargets.hold(this);
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					PendingTargets.release(this);
					File cacheFile = new File( giftIconFilePath );
					try {
						// The gift icon is scaled to 54x54 and saved without the rounded corners
						// the avatar gets.
						Bitmap zoomBmp = Utils.zoomImage( bitmap, 54, 54 );
						FileOutputStream ostream = new FileOutputStream( cacheFile );
						zoomBmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
						ostream.close();
					} catch( Exception e ) {
						e.printStackTrace();
					}
					
					giftIconPath = giftIconFilePath;
					synchronized(NumAnimDataWrapper.this) {
						if( senderIconPath != null ) {
							showAnim(listener);
						}
					}
				}

				@Override
				public void onBitmapFailed(Drawable arg0) {
					PendingTargets.release(this);
				}
			});
		}
	}
	
	private void showAnim(Cocos2dxHelperListener listener) {
		listener.runOnGLThread( new Runnable()
		{
			public void run() {
				String senderLuaStr = null;
				JSONObject senderLuaJson = new JSONObject();
				try {
					senderLuaJson.put("type",  "gift" );
					senderLuaJson.put("from", senderName);
					senderLuaJson.put("fromID", senderId);
					senderLuaJson.put("to", showerName);
					senderLuaJson.put("count", giftNum);
					senderLuaJson.put("avatar", senderIconPath);
					senderLuaJson.put("image", giftIconPath);
					// posY is always 320, and only gift id 5 adds combo true.
					senderLuaJson.put("posY", 320);
							
					if( giftId == 5 ) {
						senderLuaJson.put("combo", true );
					}
							
					senderLuaStr = senderLuaJson.toString();
					senderLuaStr.replaceAll("\\/", "/");
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				// Logs the string before calling Lua. It is null if building the JSON threw.
				Utils.log(NumAnimDataWrapper.TAG, "showAnim", "createTime:" + createTime + ", lua str:" + senderLuaStr );
				LuaJavaBridge.callLuaFunctionWithString( LuaJavaBridge.sLuaFunctionID, senderLuaStr );
			}
		});
	}
}
