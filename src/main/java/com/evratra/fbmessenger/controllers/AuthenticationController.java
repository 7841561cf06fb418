/*
 * Keeps the cloud session and its saved copy in MyPrefrences in step. loginUser and
 * refreshTokenIfNeeded call the shared client, then write the access token with its expiry, the
 * refresh token and the user id into preferences. The static getters read those saved values back
 * without any network call. The remaining methods forward straight to the client.
 */
package com.evratra.fbmessenger.controllers;

import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.statics.MyPrefrences;
import com.ralralio.model.Authentication;
import com.ralralio.model.User;
import com.ralralio.requests.CloudRequestException;

import java.util.concurrent.ExecutionException;

public class AuthenticationController {

    public User getMyUserInfo() throws CloudRequestException, InterruptedException, ExecutionException {
        return MyApplication.APPLICATION.getClient().getMyUserInfo();
    }

    /*************************************************/
    /******************* Login  **********************/
    /*************************************************/

    public Authentication loginUser(String email, String password) throws Exception {
        Authentication authentication;

        // Each save below runs only after login returns, so if login throws, nothing already in
        // preferences is changed.
        authentication = MyApplication.APPLICATION.getClient().login(email, password);
        // The expiry comes from the client after login, not from the returned Authentication.
        saveAccessToken(authentication.getAccessToken(), MyApplication.APPLICATION.getClient().getAccessTokenExpiration());
        saveRefreshToken(authentication.getRefreshToken());
        // A second request fetches the user id; if it throws, the tokens above are already saved
        // and no Authentication is returned.
        saveMyUserId(MyApplication.APPLICATION.getClient().getMyUserInfo().getId());
        return authentication;
    }

    public boolean refreshTokenIfNeeded() throws Exception {
        System.out.println("refreshTokenIfNeeded");
        // Only a true result rewrites the saved access token and expiry, and the saved refresh
        // token is left as it is.
        boolean isTokenRefreshed = MyApplication.APPLICATION.getClient().refreshTokenIfNeeded();
        if(isTokenRefreshed) {
            saveAccessToken(MyApplication.APPLICATION.getClient().getAccessToken(), MyApplication.APPLICATION.getClient().getAccessTokenExpiration());
        }
        return isTokenRefreshed;
    }

    public static void saveAccessToken(String token, long expiration) {
        MyPrefrences.saveAccessToken(token);
        MyPrefrences.saveAccessTokenExpirationDate(expiration);
    }

    public static void saveRefreshToken(String refrshToken) {
        MyPrefrences.saveRefreshAccessToken(refrshToken);
    }

    /**
     * Reads preferences only and does not compare the token against its saved expiry.
     */
    public static String getSavedAccessToken(){
        Authentication authentication = new Authentication();
        authentication.setExpiresIn(MyPrefrences.getSavedAccessTokenExpirationDate());
        authentication.setRefreshToken(MyPrefrences.getRefreshToken());
        return MyPrefrences.getSavedAccessToken();
    }

    public static long getAccessTokenExpiration(){
        return MyPrefrences.getSavedAccessTokenExpirationDate();

    }

    public static String getRefreshToken() {
        return MyPrefrences.getRefreshToken();
    }

    public void retrieveNewAccesshToken(String refreshToken) throws InterruptedException, ExecutionException {
        // Only passes the refresh token to the client; nothing is saved to preferences here.
        MyApplication.APPLICATION.getClient().setRefreshToken(refreshToken);
    }

    public String retrieveRefreshToken(String username, String password) throws InterruptedException, ExecutionException {
        // The returned refresh token is not saved, so a caller that wants it kept must pass it to
        // saveRefreshToken.
        return MyApplication.APPLICATION.getClient().retreiveRefreshToken(username, password);
    }

    public static void saveMyUserId(String userid) {
        MyPrefrences.saveMyUserId(userid);
    }

    public static String getMyId() {
        return MyPrefrences.getMyUserid();
    }
}
