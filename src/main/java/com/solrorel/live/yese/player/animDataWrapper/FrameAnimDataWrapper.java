/*
 * Shows a frame animation for a gift, with the type picked from the gift id, plus sender,
 * receiver, count and the sender's avatar path. startLoadUrlToShowAnim resolves the avatar to a
 * file in the shared external-storage image cache, named by Utils.stringMD5 of its URL. A hit
 * calls showAnim at once. A miss has Picasso download the avatar, shrink it to 64x64 with rounded
 * corners and save it as PNG there, then calls showAnim. showAnim runs on the GL thread and passes
 * the JSON text to LuaJavaBridge.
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

public class FrameAnimDataWrapper implements AnimDataInterface{
	private String senderName;
	private String senderId;
	private String senderIconUrl;
	private String senderIconPath;
	private String showerName;
	
	private int giftId;
	private int giftNum;

	
	/**
	 * Arguments come in the order sender name, sender id, receiver name, gift id, count, avatar
	 * URL, which is not the field order.
	 */
	public FrameAnimDataWrapper( String sName, String sId, String showerName, int giftId, int giftNum , String senderUrl) {
		this.senderName = sName;
		this.senderId = sId;
		this.showerName = showerName;
		this.giftId = giftId;
		this.giftNum = giftNum;
		this.senderIconUrl = senderUrl;
		this.senderIconPath = null;
	}
	
	@Override
	public void startLoadUrlToShowAnim(Context context,Cocos2dxHelperListener listener) {

		String tcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File image_cache_folder = new File( tcardPath + "/VShow/ImageCache" );
		if( !image_cache_folder.exists() ) {
			image_cache_folder.mkdirs();
		}
		

		final String senderIconFilePath = image_cache_folder + "/" + Utils.stringMD5(this.senderIconUrl);
		File sender_cache_file = new File(senderIconFilePath);
		if (sender_cache_file.exists()) {
			this.senderIconPath = senderIconFilePath;
			showAnim(listener);
		}
		
		// Downloads only when the cache lookup left senderIconPath null. A download that fails
		// never calls showAnim.
		if (senderIconPath == null) {
			Picasso.with(context).load(this.senderIconUrl).into(new Target() {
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
		    	   
		    	   // Set after the try, so a failed PNG write still leads to showAnim with this
		    	   // path.
		    	   senderIconPath = senderIconFilePath;
		    	   synchronized(FrameAnimDataWrapper.this) {
		    		   showAnim(listener);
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
				String frameLuaStr = null;
				JSONObject frameLuaJson = new JSONObject();
				try {
					// Only ids 8, 10, 21, 23, 41, 42, 44 and 45 set a type. Ids 21 and 41 both
					// give porsche, and 23 and 45 both give boat. Any other id still sends from,
					// to, count and avatar, but with no type key.
					if( giftId == 8 ) {	//香蕉
						frameLuaJson.put("type",  "banana" );
					}
					else if( giftId == 10 ) {
						frameLuaJson.put("type",  "monkey" );
					}
					else if( giftId == 21 ) {
						frameLuaJson.put("type",  "porsche" );
					}
					else if( giftId == 23 ) {	//私人游轮
						frameLuaJson.put("type",  "boat" );
					}
					else if( giftId == 41 ) {	//超级跑车
						frameLuaJson.put("type",  "porsche" );
					}
					else if( giftId == 42 ) {
						frameLuaJson.put("type",  "lambo" );
					}
					else if( giftId == 44 ) {	//g550
						frameLuaJson.put("type",  "g550" );
					}
					else if( giftId == 45 ) {	//私人游轮
						frameLuaJson.put("type",  "boat" );
					}
					frameLuaJson.put("from", senderName);
					frameLuaJson.put("to", showerName);
					frameLuaJson.put("count", giftNum);
					frameLuaJson.put("avatar", senderIconPath);
					
					frameLuaStr = frameLuaJson.toString();
					frameLuaStr.replaceAll("\\/", "/");
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				// The call is made even if building the JSON threw, in which case frameLuaStr is
				// null.
				LuaJavaBridge.callLuaFunctionWithString( LuaJavaBridge.sLuaFunctionID, frameLuaStr );
			}
		});
	}

}
