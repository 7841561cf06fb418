/*
 * Hosts VideoCaptureFragment in a full-screen container and handles the results of screens
 * launched from it. The gallery flow names a crop output file, keeps its Uri through saved state
 * and, once the crop finishes, asks the fragment to open the preview and logs the choice. Reply
 * and posting results finish this activity with RESULT_OK.
 */
package com.evratra.fbmessenger.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.evratra.fbmessenger.controllers.PingController;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.ralralio.requests.CloudRequestException;

import java.io.File;
import java.util.UUID;

public class CameraFragmentContainer extends FragmentContainerActivity implements VideoCaptureFragment.VideoCaptureFragmentListener{

    private VideoCaptureFragment videoCaptureFragment;
    private AppEventsLogger logger;
    private PingController pingController;
    private Uri outPutUri;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen flags are set before super.onCreate, because
        // requestWindowFeature must run before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }


    @Override
    public Fragment getFragment() {
        // A new fragment is created on each call and kept in the field that the crop result uses.
        videoCaptureFragment = new VideoCaptureFragment();
        // logger and pingController are created only here, so a finished crop assumes getFragment
        // has already run.
        init();
        return videoCaptureFragment;
    }

    @Override
    public Bundle getFragmentArguments() {
        // The fragment is created without an arguments bundle.
        return null;
    }

    @Override
    public void retrieveSavedInstance(Bundle savedInstanceState) {
        // Restores the crop output Uri that onSaveInstanceState put under the same key.
        if (savedInstanceState != null)
            outPutUri = savedInstanceState.getParcelable("outPutUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outPutUri", outPutUri);
    }

    @Override
    public void onVideoCaptureComplete(String videoFilePath) {

    }

    @Override
    public void onVideoCaptureCancelled() {

    }

    @Override
    public void onVideoCaptureRequestLibrary() {

    }

    /**
     * A finished crop uses the outPutUri stored for the gallery pick and the fragment built in
     * getFragment. A reply and a finished post finish this activity with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ActivityLauncher.SHARE_TO_MESSENGER_REQUEST_CODE:
                    finishReply(data);
                    break;

                case ActivityLauncher.REQUEST_GALLERY:
                    // The crop output file is named before the crop launches, so the
                    // REQUEST_CROP_IMAGE case can pass the same Uri to the preview.
                    String imagePath = Directory.createImagePath(UUID
                            .randomUUID().toString());
                    outPutUri = Uri.fromFile(new File(imagePath));
                    Uri selectedImageUri = data.getData();
                    launchImageCrop(selectedImageUri, outPutUri);
                    break;
                case ActivityLauncher.REQUEST_CROP_IMAGE:
                    // Requires videoCaptureFragment and logger to be set, which getFragment does.
                    videoCaptureFragment.launchPreviewImage(outPutUri, false);

                    //logs
                    logger.logEvent("didChoosePhotoFromGallery");
                    try {
                        pingController.pingClient("didChoosePhotoFromGallery", null, null);
                    } catch (CloudRequestException e) {
                        e.printStackTrace();
                    }

                    break;

                case ActivityLauncher.PREVIEW_REUQEST_CODE:
                    finishPosting();
                    break;
            }

        }
        // The superclass gets every result, including ones that are not RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from getFragment, not onCreate.
     */
    public void init(){
        pingController = new PingController();
        logger = AppEventsLogger.newLogger(this);
    }

    public void finishPosting(){
        setResult(RESULT_OK);
        finish();
    }

    public void finishReply(Intent data){
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Crop results come back here as REQUEST_CROP_IMAGE.
     */
    public void launchImageCrop(Uri selectedImageUri, Uri outPutUri) {
        ActivityLauncher.launchImageCrop(this, selectedImageUri, outPutUri);
    }

}
