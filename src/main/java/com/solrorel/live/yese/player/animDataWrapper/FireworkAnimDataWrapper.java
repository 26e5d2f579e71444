/*
 * Shows a firework ("lucky") animation that carries the sender's name, id, a count and the
 * sender's avatar as a local file path. startLoadUrlToShowAnim looks for the avatar in an image
 * cache folder on external storage, under a name derived from its URL. On a hit it calls showAnim
 * at once. On a miss Picasso downloads the avatar, and the callback shrinks it to 64x64 with
 * rounded corners, saves it as PNG at that path and then calls showAnim. showAnim reads the fields
 * on the GL thread and passes the JSON text to LuaJavaBridge.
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

public class FireworkAnimDataWrapper  implements AnimDataInterface {

	private String senderName;
	private String senderId;
	private int number;
	private String senderIconUrl;
	/**
	 * Local path of the cached avatar. It stays null until a cache hit or a finished download sets
	 * it, and showAnim sends it as "avatar".
	 */
	private String senderIconPath;
	
	public FireworkAnimDataWrapper(String sName, String sId, int num, String senderUrl) {
		this.senderName = sName;
		this.senderId = sId;
		this.number = num;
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
		// The file is named by Utils.stringMD5 of the avatar URL, in the same folder the other
		// wrappers use, so an avatar cached by any of them is found here.
		final String senderIconFilePath = image_cache_folder + "/" + Utils.stringMD5(this.senderIconUrl);
		File sender_cache_file = new File(senderIconFilePath);
		if (sender_cache_file.exists()) {
			this.senderIconPath = senderIconFilePath;
			showAnim(listener);
		}
		// After a cache hit senderIconPath is set and the animation is already queued, so this
		// skips the download.
		if( senderIconPath == null) {
			Picasso.with(context).load(this.senderIconUrl).into(new Target() {
	            @Override
	            public void onPrepareLoad(Drawable placeholderDrawable) {
	            	PendingTargets.hold(this);
	            }

	            @Override
	            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom source) {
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
		    	   
		    	   // Assigned after the try, so it is set and the animation is shown even if
		    	   // scaling or writing the PNG threw.
		    	   senderIconPath = senderIconFilePath;
		    	   synchronized(FireworkAnimDataWrapper.this) {
		    		   showAnim(listener);
		    	   }
	           }

	            @Override
	            public void onBitmapFailed(Drawable drawable) {
	            	// A failed download shows nothing for this wrapper.
	            	PendingTargets.release(this);
	            }
	        });
		}
	}
	
	public void showAnim(Cocos2dxHelperListener listener) {
		listener.runOnGLThread( new Runnable()
	    {
	    	public void run() {
		    	String fireworkLuaStr = null;
				JSONObject fireworkLuaJson = new JSONObject();
		    	try {
					fireworkLuaJson.put( "type", "lucky" );
			    	fireworkLuaJson.put( "from", senderName );
			    	fireworkLuaJson.put( "fromID", senderId );
			    	fireworkLuaJson.put( "count", number );
			    	fireworkLuaJson.put( "avatar", senderIconPath );
			    	
			    	
			    	fireworkLuaStr = fireworkLuaJson.toString();
			    	fireworkLuaStr.replaceAll("\\/", "/");
		    	}
		    	catch( Exception e ) {
		    		e.printStackTrace();
		    	}
		    	LuaJavaBridge.callLuaFunctionWithString( LuaJavaBridge.sLuaFunctionID, fireworkLuaStr );
			}
	    });
	}
}
