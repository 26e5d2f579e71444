/*
 * Shows a scrolling-screen animation that carries a message, sender, receiver, count and the
 * sender's avatar, for three gift ids only. startLoadUrlToShowAnim finds the avatar in the shared
 * image cache by Utils.stringMD5 of its URL, or downloads it with Picasso, shrinks it to 64x64
 * with rounded corners and saves it as PNG. Either way, showAnim is then called. showAnim builds
 * the JSON on the GL thread and hands it to LuaJavaBridge.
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

public class ScrollScreenAnimDataWrapper implements AnimDataInterface{
	private String speakWords;
	private String senderName;
	private String showerName;
	private String senderIconUrl;
	/**
	 * Not set by the constructor, so it starts null until the cache lookup or the download
	 * callback fills it.
	 */
	private String senderIconPath;
	
	private int giftId;
	private int giftNum;
	
	/**
	 * The receiver name comes first and the spoken words third, unlike the other wrappers'
	 * constructors.
	 */
	public ScrollScreenAnimDataWrapper(String showerName, String sName, String words, int giftId, int giftNum , String senderUrl) {
		this.showerName = showerName;
		this.giftId = giftId;
		this.giftNum = giftNum;
		this.senderName = sName;
		this.speakWords = words;
		this.senderIconUrl = senderUrl;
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
		
		// A cache hit has already shown the animation and set the path, so this download runs only
		// on a miss. A failed download shows nothing.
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
		    	   
		    	   // Assigned after the try, so showAnim runs even if the PNG write failed.
		    	   senderIconPath = senderIconFilePath;
		    	   synchronized(ScrollScreenAnimDataWrapper.this) {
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
				String carLuaStr = null;
				JSONObject carLuaJson = new JSONObject();
				try {
					// Ids 9, 6 and 7 map to rocket, moto and flight, each with frameNum 2. Any
					// other id returns from run before the Lua call, so nothing is sent, though
					// the avatar is still cached.
					if( ScrollScreenAnimDataWrapper.this.giftId == 9 ) {
						carLuaJson.put("type",  "rocket" );
						carLuaJson.put("frameNum",  2 );
					}
					else if( ScrollScreenAnimDataWrapper.this.giftId == 6 ) {	//电瓶车
						carLuaJson.put("type",  "moto" );
						carLuaJson.put("frameNum",  2 );
					}
					else if( ScrollScreenAnimDataWrapper.this.giftId == 7 ) {	//旋翼
						carLuaJson.put("type",  "flight" );
						carLuaJson.put("frameNum",  2 );
					}
					else {
						return;
					}

					carLuaJson.put("msg", speakWords);
					carLuaJson.put("from", senderName);
                	carLuaJson.put("to", showerName);
                	carLuaJson.put("count", giftNum);
			    	carLuaJson.put("avatar", senderIconPath);

			    	carLuaStr = carLuaJson.toString();
			    	carLuaStr.replaceAll("\\/", "/");
		    	}
		    	catch( Exception e ) {
		    		e.printStackTrace();
		    	}

		    	// Reached only for the three handled ids. carLuaStr is null here if a put threw.
		    	LuaJavaBridge.callLuaFunctionWithString( LuaJavaBridge.sLuaFunctionID, carLuaStr );
		    	}
		    });
	}
}
