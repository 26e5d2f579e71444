/*
 * Packs a car id and sender name into a JSON message of type "vehicle" and passes it to the Lua
 * side. No image is involved, so startLoadUrlToShowAnim ignores the context and calls showAnim
 * right away.
 */
package com.solrorel.live.yese.player.animDataWrapper;

import android.content.Context;

import com.solrorel.live.ccx.LuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxHelper.Cocos2dxHelperListener;
import org.json.JSONObject;

public class CarAnimDataWrapper implements AnimDataInterface {
	private String carId;
	private String senderName;

	
	public CarAnimDataWrapper(String carId, String sName) {
		this.carId = carId;
		this.senderName = sName;
	}
	
	@Override
	public void startLoadUrlToShowAnim(Context context,Cocos2dxHelperListener listener) {
		this.showAnim(listener);
	}
	
	public void showAnim(Cocos2dxHelperListener listener) {
		
		// The JSON is built and the bridge is called inside the runnable, so both happen when the
		// listener runs it on the GL thread.
		listener.runOnGLThread( new Runnable()
	    {
	    	public void run() {
		    	String carLuaStr = null;
				JSONObject carLuaJson = new JSONObject();
		    	try {
					carLuaJson.put("type",  "vehicle" );
			    	carLuaJson.put("id", carId);
			    	carLuaJson.put("from", senderName);
			    	
			    	carLuaStr = carLuaJson.toString();
			    	carLuaStr.replaceAll("\\/", "/");
		    	}
		    	catch( Exception e ) {
		    		e.printStackTrace();
		    	}
		    	LuaJavaBridge.callLuaFunctionWithString( LuaJavaBridge.sLuaFunctionID, carLuaStr );
			}
	    });
	}
}
