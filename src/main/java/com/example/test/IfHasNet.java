/*
 * Reports the active network as "wifi", as "mobile" for any other connected type, or as the
 * four-letter string "null" (not a null reference) when nothing is connected. Callers must
 * therefore compare the result as a string.
 */
package com.example.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//取得当前网络类型，没有网络时返回"null"
public class IfHasNet {
	public String getCurrentNetType(Context context)
	{
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=cm.getActiveNetworkInfo();
		if(info==null || !info.isConnected())
		{
			return "null";
		}
		return info.getType()==ConnectivityManager.TYPE_WIFI?"wifi":"mobile";
	}
}
