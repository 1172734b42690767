/*
 * Maps a numeric error code to a localized string resource named "error_msg_" plus the code, with
 * error_msg_99 as the fallback.
 */
package com.galrira.akoilamp.network;

import android.content.Context;

import com.galrira.akoilamp.R;

public class ErrorMsg {

	public static String getErrorMsg(Context context, int code){
		String errmsg = context.getResources().getString(R.string.error_msg_99);
			
		String string_name = "error_msg_"+ code;
		
		// For code 7 the name is "error_msg_7"; if there is no such resource, getIdentifier
		// returns 0, getString(0) throws, and the error_msg_99 text is returned.
		try{
			int resourceId = getStringResourceByName(context, string_name);
			errmsg = context.getResources().getString(resourceId);
		}
		catch(Exception e){}
		
		return errmsg;
	}
	
	/**
	 * 문자열 리소스명으로 리소스ID 조회
	 * 
	 * @param context
	 * @param aString 리소스명
	 * @return 리소스ID
	 */
	private static int getStringResourceByName(Context context, String aString) {
		String packageName = context.getPackageName();
		
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		
		return resId;
	}
}
