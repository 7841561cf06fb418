/*
 * Static getters and setters over two SharedPreferences files. One file holds the access and
 * refresh tokens, token expiry, user id and first-launch flag; the other holds only the
 * registration id. Each call fetches the preferences from the application context. Writes use
 * commit, and clearMyPrefrences wipes only the first file, so the registration id survives a
 * clear.
 */
package com.evratra.fbmessenger.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evratra.fbmessenger.activities.MyApplication;

public class MyPrefrences {

	private static final String TAG = MyPrefrences.class.getSimpleName();

    private static final String MY_PREFRENCES = "myCustomSharedPrefs";

    /**
     * Kept in its own file so that clearMyPrefrences leaves the registration id in place.
     */
    private static final String MY__REGID_PREFRENCES = "registirationPrefrences";

	/**
	 * Values are stored under these exact key strings; changing one leaves its earlier saved value
	 * unreachable.
	 */
	private static final String ACESS_TOKEN = "access_token";
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String IS_FIRST_LAUCNH = "isfirstlaunch_____";
	private static final String REGISTRATION_ID = "registrationid";
	private static final String ACESS_TOKEN_EXPIRATION = "access_token_exp";
	private static final String MY_USERID = "my_userid";


	public static void saveAccessToken(String accesstoken) {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(ACESS_TOKEN, accesstoken);
		// commit blocks the calling thread until the write reaches storage, and its success flag
		// is dropped.
		editor.commit();
	}

	public static String getSavedAccessToken() {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		return customSharedPreference.getString(ACESS_TOKEN, null);
	}

	public static long getSavedAccessTokenExpirationDate() {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved; the unit is whatever the caller passed to
		// saveAccessTokenExpirationDate.
		return customSharedPreference.getLong(ACESS_TOKEN_EXPIRATION, 0);
	}

	public static void saveAccessTokenExpirationDate(long expirationDate) {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putLong(ACESS_TOKEN_EXPIRATION, expirationDate);
		editor.commit();
	}

	public static void saveRefreshAccessToken(String refreshtoken) {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(REFRESH_TOKEN, refreshtoken);
		editor.commit();
	}

	public static void saveMyUserId(String userid) {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(MY_USERID, userid);
		editor.commit();
	}

	public static String getMyUserid() {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		return customSharedPreference.getString(MY_USERID, null);
	}

	public static String getRefreshToken() {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		return customSharedPreference.getString(REFRESH_TOKEN, null);
	}

	public static void clearMyPrefrences() {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		// Removes both tokens, the expiry, the user id and the first-launch flag, so afterwards
		// isFirstLaunch returns true again.
		editor.clear();
		editor.commit();
	}

	public static boolean isFirstLaunch() {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		// Defaults to true when the key is absent, so every launch counts as the first until
		// setIsFirstLaunch(false) is called.
		return customSharedPreference.getBoolean(IS_FIRST_LAUCNH, true);
	}

	public static void setIsFirstLaunch(boolean value) {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putBoolean(IS_FIRST_LAUCNH, value);
		editor.commit();
	}

	public static void saveRegistrationId(String registirationid) {
		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY__REGID_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(REGISTRATION_ID, registirationid);
		editor.commit();
	}

	public static String getRegistrationId() {

		SharedPreferences customSharedPreference = MyApplication.APPLICATION.getApplicationContext().getSharedPreferences(MY__REGID_PREFRENCES, Context.MODE_PRIVATE);
		 String registerid = customSharedPreference.getString(REGISTRATION_ID, null);
		// Logs only whether an id exists, not its value.
		Log.i(TAG, "register id present = "+ (registerid != null));
		return registerid;
	}

}
