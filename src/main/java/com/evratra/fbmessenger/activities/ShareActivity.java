/*
 * Shows share targets for one captured snap and its local video. retrieveSavedInstance fills in
 * the snap and the video location, and both stay in fields for later clicks. Every button routes
 * to onClick. It reads the typed description, builds share and delete links from the snap's
 * shortcode and delete token, and passes them to ActivityLauncher. The EvraTra target instead
 * uploads the snap through SnapController while the progress bar is visible.
 */
package com.evratra.fbmessenger.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.controllers.SnapController;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.ralralio.model.Snap;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;

public class ShareActivity extends MainActivity implements  View.OnClickListener{
	private RelativeLayout evraTraButtonLayout;
	private RelativeLayout instgramkButtonLayout;
	private RelativeLayout facebookButtonLayout;
	private RelativeLayout twitterButtonLayout;
	private RelativeLayout linkButtonLayout;
	private RelativeLayout messengerButtonLayout;
	private RelativeLayout smsButtonLayout;
	private RelativeLayout otherButtonLayout;
	private RelativeLayout saveButtonLayout;
	/**
	 * Video location kept as a string. The Instagram, SMS and other launchers get it as-is, and it
	 * is parsed into a Uri for Messenger.
	 */
	private String uri;
	private ProgressBar progressBar;
	private Snap snap;
	private EditText description;
	private SnapController snapController;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		
		description=(EditText)findViewById(R.id.descriptionText);
		
		evraTraButtonLayout=(RelativeLayout)findViewById(R.id.evraTraButtonLayout);
		instgramkButtonLayout=(RelativeLayout)findViewById(R.id.instgramkButtonLayout);
		facebookButtonLayout=(RelativeLayout)findViewById(R.id.facebookButtonLayout);
		twitterButtonLayout=(RelativeLayout)findViewById(R.id.twitterButtonLayout);
		messengerButtonLayout=(RelativeLayout)findViewById(R.id.messengerButtonLayout);
		smsButtonLayout=(RelativeLayout)findViewById(R.id.smsButtonLayout);
		otherButtonLayout=(RelativeLayout)findViewById(R.id.otherButtonLayout);
		linkButtonLayout=(RelativeLayout)findViewById(R.id.linkButtonLayout);
		saveButtonLayout=(RelativeLayout)findViewById(R.id.saveButtonLayout);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
	
		
		
		instgramkButtonLayout.setOnClickListener(this);
		messengerButtonLayout.setOnClickListener(this);
		facebookButtonLayout.setOnClickListener(this);
		otherButtonLayout.setOnClickListener(this);
		twitterButtonLayout.setOnClickListener(this);
		messengerButtonLayout.setOnClickListener(this);
		smsButtonLayout.setOnClickListener(this);
		evraTraButtonLayout.setOnClickListener(this);
		linkButtonLayout.setOnClickListener(this);
		saveButtonLayout.setOnClickListener(this);
	    // init must run before any click, because shareToEvraTra uses snapController.
	    init();
	}
	
	
	public void  init(){
		snapController=new SnapController();
	}
	
	
	/**
	 * Restores the bundle state. "video" holds the video location, and "json" holds the snap
	 * serialized as JSON, which Gson turns back into a Snap.
	 */
	@Override
	public void retrieveSavedInstance(Bundle savedInstanceState){
		uri=savedInstanceState.getString("video");
		String json=savedInstanceState.getString("json");
		Gson gson=new GsonBuilder().create();
		snap=gson.fromJson(json, Snap.class);
				
	}
	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	
	}
	

	/**
	 * The progress bar is shown before the request and hidden in either callback. The callbacks
	 * post through the progress bar, so the view and toast changes run on the UI thread whichever
	 * thread calls back. If putSnap throws CloudRequestException at once, the bar is hidden and no
	 * toast appears.
	 */
	public void shareToEvraTra(){
		
		try {
			progressBar.setVisibility(View.VISIBLE);
			snapController.putSnap(snap, new CloudRequestListener() {
				@Override
				public void failed(Exception e,boolean isRetrying) {
					progressBar.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(MyApplication.APPLICATION,"Failed to share on EvraTra", Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void finishedRequest(Object response) {
					progressBar.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(MyApplication.APPLICATION,"Shared to the EvraTra website", Toast.LENGTH_LONG).show();
						}
					});
				}

			});
		} catch (CloudRequestException e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		String content=description.getText().toString();
		if(content==null) content="";
		
		// The targets that need the snap's shortcode act only when snap is set. With a null snap
		// those buttons do nothing, but the EvraTra, Messenger and save branches below still run.
		if(snap!=null){
			// Example: with shortcode abc and delete token t1, shareURL is the share-URL resource
			// followed by abc, and deleteURL is the delete-URL resource followed by abc/delete/t1.
			String shareURL=getResources().getString(R.string.evratra_share_url_url) + snap.getShortcode();
			String deleteURL=getResources().getString(R.string.evratra_delete_url_url) + snap.getShortcode() + "/delete/" + snap.getDeleteToken() ;
			// An empty description yields just " #evratra" for Facebook, Twitter and Instagram.
			String descriptionText=content + " #evratra";
			if(v==facebookButtonLayout){
			ActivityLauncher.launchShareFacebook(this, shareURL,descriptionText);
			}
			else if(v==otherButtonLayout){
				ActivityLauncher.launchShareMoreVideo(this,uri,shareURL);
			}
			else if(v==twitterButtonLayout){
				ActivityLauncher.launchShareTwitter(this, shareURL, descriptionText);
			}
			else if(v==linkButtonLayout){
				// Email body example: "Hi", newline, "Share URL = ", newline, the share link,
				// newline, then "Delete URL = " with the delete link on the same line.
				StringBuilder sb=new StringBuilder(content);
				sb.append("\n");
				sb.append("Share URL = ");
				sb.append("\n");
				sb.append(shareURL);
				sb.append("\n");
				sb.append("Delete URL = ");
				sb.append(deleteURL);
				ActivityLauncher.launchShareEmail(this, sb.toString());
			}
			else if(v==instgramkButtonLayout){
				ActivityLauncher.launchShareInstgram(this,uri, descriptionText);
			}
			else if(v==smsButtonLayout){
				// The description gets its own line only when it is non-empty. "Hi" gives "Hi",
				// newline, link, and an empty description gives just the link.
				StringBuilder sb=new StringBuilder(content.equalsIgnoreCase("")? "":content+"\n");
				sb.append(shareURL);
				ActivityLauncher.launchShareSMS(this,uri,sb.toString());
			}
		}
		
		if(v==evraTraButtonLayout){
				shareToEvraTra();
		}
		else if(v==messengerButtonLayout){
			// Sends the video itself rather than a link, so this button needs no snap.
			ActivityLauncher.launchShareVideoFBMesssenger(this, Uri.parse(uri), false, false, null);
		}
		else if(v==saveButtonLayout){
			Toast.makeText(this, "Saved to Movies", Toast.LENGTH_LONG).show();
		}
	}



}
