/*
 * Picks the first screen at launch from whether an access token is saved. Any OK login or
 * registration result is routed on to the camera screen. launchHome opens the camera and finishes
 * this activity. The token and user checks go through AuthenticationController, and each method
 * builds its own instance.
 */
package com.evratra.fbmessenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.controllers.AuthenticationController;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.MyPrefrences;
import com.ralralio.model.User;
import com.ralralio.requests.CloudRequestException;

import java.util.concurrent.ExecutionException;

/**
 * Entry screen. With a saved access token it goes straight to the camera. Otherwise it resets the
 * EvraTra client and stays visible.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener
{

 
 public static final int LOGIN=1;
 /**
  * Holds the same value as LOGIN, so onActivityResult accepts any OK result with request code 1.
  */
 public static final int REGISTER=1;

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.splash_view);
  // Any exception from the token check or the client reset is printed and swallowed, and the
  // splash stays on screen.
  try {
   if(hasAccessToken()){
    autoLogin();
   }
   else{
    MyApplication.APPLICATION.resetEvraTraClient();
   }
    
  } 
  catch (Exception e) {
   e.printStackTrace();
  }
 }
 
 public boolean refreshedToken() throws Exception{
  return new AuthenticationController().refreshTokenIfNeeded();
 }
 
 /**
  * Returns false for a null user and for each of the three caught exceptions.
  */
 public boolean isLoggedIn(){
  
  boolean loggedIn=false;

  try {
   User user=new AuthenticationController().getMyUserInfo();
   if(user!=null)
    loggedIn=true;
  } catch ( CloudRequestException e) {
   e.printStackTrace();
  } catch (InterruptedException e) {
   e.printStackTrace();
  } catch (ExecutionException e) {
   e.printStackTrace();
  }
  return loggedIn;
 }
 
 
 public boolean hasAccessToken(){
  return  MyPrefrences.getSavedAccessToken()!=null;
 }
 
 public void autoLogin(){
  launchHome();
 }
 
 
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode,Intent data){
  super.onActivityResult(requestCode, resultCode, data);
  if (resultCode == Activity.RESULT_OK && (requestCode == LOGIN || requestCode == REGISTER)){
   launchHome();
  }
 }

 
 
 @Override
 public void onClick(View v) {
 }
 
 public void launchHome(){
  ActivityLauncher.launchCameraActivity(this);
  // Finishing takes the splash off the back stack, so Back from the camera doesn't return here.
  finish();
 }
 
 public void privacyPolicy(){
  
 }
 
 public void login(){
  ActivityLauncher.launchLogin(this);
 }
 
 public void register(){
  ActivityLauncher.launchRegister(this);
 }
 
 /**
  * Requests a new access token for the given refresh token off the UI thread. The controller is
  * built in onPreExecute, which runs on the UI thread before doInBackground. Failures are only
  * printed, and nothing is reported back.
  */
 class RetrieveNewAccessTokenTask extends AsyncTask<Void,Void,Void>{
  private String refreshToken;
  private AuthenticationController authController;
  
  public RetrieveNewAccessTokenTask(String refreshToken){
   this.refreshToken=refreshToken;
  }
  
  @Override
  protected void onPreExecute(){
   authController=new AuthenticationController();
  }

  @Override
  protected Void doInBackground(Void... params) {
   try {
    authController.retrieveNewAccesshToken(refreshToken);
   } catch (InterruptedException e) {
    e.printStackTrace();
   } catch (ExecutionException e) {
    e.printStackTrace();
   }
   return null;
  }
  
  
  @Override
  protected void onPostExecute(Void result){
  }
 }

}
