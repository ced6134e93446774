/*
 * Keeps the app id and key, plus an open id, an access token and a binding flag, in the private
 * preferences file "cm_id_u" through one shared editor. ViewUtil.init writes the id and key on
 * each call that passes its argument checks.
 */
package com.veltevia.toptenz.i;

import android.content.Context;
import android.content.SharedPreferences;

public class AppIdStore
{
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String appId;
	private String appKey;
	private static AppIdStore instance;

	public static AppIdStore getInstance(Context context)
	{
		if (instance == null)
			instance = new AppIdStore(context);

		return instance;
	}

	private Context context;

	public AppIdStore(Context context)
	{
		this.context = context;
		prefs = context.getSharedPreferences("cm_id_u", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public String getAppId()
	{
		// After the first non-null read the value stays cached in this field; setAppId writes only
		// to the preferences and does not update the field.
		if (appId == null)
			appId = prefs.getString("key_app_id", null);
		return appId;
	}

	public boolean setAppId(String appId)
	{
		editor.putString("key_app_id", appId);
		// commit writes synchronously and returns false if the write failed.
		return editor.commit();
	}

	public String getAppKey()
	{
		if (appKey == null)
			appKey = prefs.getString("key_app_key", null);
		return appKey;
	}

	public boolean setAppKey(String appKey)
	{
		editor.putString("key_app_key", appKey);
		return editor.commit();
	}
	
	public boolean setOpenId(String openId)
	{
		editor.putString("key_open_id", openId);
		return editor.commit();
	}
	
	public boolean setAccessToken(String accessToken)
	{
		editor.putString("key_access_token", accessToken);
		return editor.commit();
	}
	
	public boolean setBinding(boolean isBinding)
	{
		editor.putBoolean("key_is_binding", isBinding);
		return editor.commit();
	}

}
