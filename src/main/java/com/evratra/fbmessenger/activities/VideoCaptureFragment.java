/*
 * Camera screen that takes either a still photo or a video of up to eight seconds, then opens a
 * preview screen for the result. In video mode, pressing the capture button starts recording, and
 * releasing it stops recording and makes the forward control opaque. In photo mode, releasing the
 * button takes a picture. CameraRecorderView does the capture and calls this fragment back with
 * the recording length, save completion and errors. A recording is saved when the user taps
 * forward or when its length reaches the limit. The host activity must implement
 * VideoCaptureFragmentListener, and a screen wake lock is held from onResume to onPause.
 */
package com.evratra.fbmessenger.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.evratra.fbmessenger.view.CameraRecorderView;
import com.evratra.fbmessenger.view.HorizontalProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

public class VideoCaptureFragment extends Fragment implements CameraRecorderView.Callback {

 private static final String CLASS_LABEL = "VideoCaptureFragment";
 
 private RelativeLayout bottomLayout;
 private ImageView changeCamera;
 private ImageView toggleTorch;
 private Button captureButton;
 private View navForward;
 private ImageView videoCam;
 private ImageView galleryIcon;
 private RelativeLayout rootView;
 HorizontalProgressBar progressBar;
 /**
  * Torch state kept here. Each tap flips it and pushes the new value to the recorder.
  */
 boolean torchOn = false;
 private boolean isVideoMode = false;
 boolean isFlashOn = false;
 private static final String TAG = "VideoCaptureFragment";
 private String videoPath;
 private String audioPath;
 /**
  * Last reported recording length in nanoseconds; onPause sets it back to 0.
  */
 public long totalRecordTime = 0;
 private VideoCaptureFragmentListener mListener;
 /**
  * Limit in seconds that scales the progress bar and triggers the automatic save.
  */
 int maxVideoLengthSeconds = 8;

 /***
  * WakeLock that keeps the screen on while the camera is shown
  */
 private PowerManager.WakeLock mWakeLock;

 CameraRecorderView recorderView;
 /**
  * Starts false and is only ever set true, on the first touch of the preview.
  */
 private boolean switchCam = false;

 public interface VideoCaptureFragmentListener {
  void onVideoCaptureRequestLibrary();

  void onVideoCaptureComplete(String videoFilePath);

  void onVideoCaptureCancelled();
 }

 public VideoCaptureFragment() {
 }

 public static VideoCaptureFragment newInstance() {
  return new VideoCaptureFragment();
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  Log.i(TAG, "onCreate() VideoPath = " + videoPath);
  getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

  DisplayMetrics metrics = new DisplayMetrics();
  getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  Log.i(TAG, "onCreateView");
  rootView = (RelativeLayout) inflater.inflate(R.layout.old_camera_layout, container, false);
  bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);

  videoCam = (ImageView) rootView.findViewById(R.id.videoIcon);
  videoCam.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    switchToVideoMode(!isVideoMode);
   }
  });

  changeCamera = (ImageView) rootView.findViewById(R.id.change_camera);
  changeCamera.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View view) {
    recorderView.switchCamera();
   }
  });
  
  toggleTorch = (ImageView) rootView.findViewById(R.id.toggle_torch);
  toggleTorch.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View view) {
    torchOn = !torchOn;
    recorderView.setTorchEnabled(torchOn);
   }
  });

  captureButton = (Button) rootView.findViewById(R.id.cameraButton);
  // Press and release are handled separately, so a video lasts as long as the button is held.
  captureButton.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
     if (isVideoMode) {
      recorderView.setRecording(true);
     }
     break;

    case MotionEvent.ACTION_UP: {
     if (!isVideoMode) {
      // Marks the button as selected while the picture is taken. The callback posts to the
      // recorder view so the preview launch runs on the UI thread.
      setEnableRecordButton(false);
      recorderView.capturePicture(new CameraRecorderView.TakenPictureListener() {
       @Override
       public void tookPicture(final Uri imageUri) {
        recorderView.post(new Runnable() {
         public void run() {
          launchPreviewImage(imageUri, true);
         }
        });
       }
      });
     } else {
      Log.i(TAG, "show nav forward");
      recorderView.setRecording(false);
      // Posted so the forward control turns fully opaque on a later pass of the UI loop, after
      // recording has been told to stop.
      navForward.postDelayed(new Runnable() {

       @Override
       public void run() {
        navForward.setAlpha(1f);
        navForward.invalidate();
        rootView.invalidate();
       }
      }, 1);
     }
    }
     break;
    }
    return false;
   }
  });

  navForward = rootView.findViewById(R.id.nav_forward);
  navForward.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Tapping forward saves the recording to videoPath; saveComplete runs once the recorder
    // reports it.
    setEnableRecordButton(false);
     saveRecording();
   }
  });

  galleryIcon = (ImageView) rootView.findViewById(R.id.galleryIcon);
  galleryIcon.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    launchGallery();
   }
  });

  progressBar = (HorizontalProgressBar) rootView.findViewById(R.id.record_progress);
  // Each time the view is created, fresh paths are built from the current time in milliseconds.
  // The recorder gets audioPath, and saveRecording writes to videoPath.
  videoPath = Directory.createVideoPath(String.valueOf(Calendar.getInstance().getTimeInMillis()));
  audioPath = Directory.createAudioPath(String.valueOf(Calendar.getInstance().getTimeInMillis()));
  recorderView = (CameraRecorderView) rootView.findViewById(R.id.camera_surface_view);
  recorderView.setAudioPath(audioPath);

  recorderView.addCallback(this);
  
  recorderView.setOnTouchListener(new View.OnTouchListener() {
   
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    // Since switchCam is never reset, only the first touch on the preview switches camera. Every
    // later touch takes a picture and opens the preview.
    if (!switchCam) {
     switchCam = true;
     recorderView.switchCamera();
    } else {
     recorderView.capturePicture(new CameraRecorderView.TakenPictureListener() {
      @Override
      public void tookPicture(final Uri imageUri) {
       recorderView.post(new Runnable() {
        public void run() {
         launchPreviewImage(imageUri, true);
        }
       });
      }
     });
    }
    return false;
   }
  });
  
  
  return rootView;
 }

 public void launchGallery(){
  ActivityLauncher.launchGallery(getActivity());
 }

 public void switchToVideoMode(boolean video) {
  isVideoMode = video;
  videoCam.setImageResource(video ? R.drawable.video_cam_pressed : R.drawable.video_cam);
  galleryIcon.setVisibility(video ? View.INVISIBLE : View.VISIBLE);
  Toast.makeText(getActivity(), isVideoMode ? "Taking a video" : "Taking a picture", Toast.LENGTH_LONG).show();
 }

 /**
  * Marks the capture button as selected while it is disabled.
  * 
  * @param enable
  */
 public void setEnableRecordButton(boolean enable) {
  captureButton.setSelected(!enable);
 }

 public void launchPreviewImage(Uri imageUri, boolean isCameraPic) {
  // Forwards any App Links data from the host's "al_applink_data" intent extra to the preview
  // screen.
  Bundle appLinksBundle = getActivity().getIntent().getBundleExtra("al_applink_data");
  ActivityLauncher.launchPreviewImageActivity(getActivity(), imageUri, null, appLinksBundle, isCameraPic);
 }

 @Override
 public void onAttach(Activity activity) {
  super.onAttach(activity);
  try {
   // A host that doesn't implement the interface fails here with a ClassCastException.
   mListener = (VideoCaptureFragmentListener) activity;
  } catch (ClassCastException e) {
   throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
  }
 }

 
 @SuppressLint("NewApi")
 private void setupBottomLayout(){
  Log.i(TAG, "setupBottomLayout");
  if (recorderView != null) {
   DisplayMetrics dm = new DisplayMetrics();
   getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
   int width = dm.widthPixels;
   int height = dm.heightPixels;
   // The bottom bar gets the height left over beyond a width-sized square. On a 1080 by 1920
   // screen that is 840 pixels.
   int targetedBottomHeight = Math.abs(height - width);
   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, targetedBottomHeight);
   lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
   bottomLayout.setLayoutParams(lp);
   bottomLayout.requestLayout();
   bottomLayout.invalidate();
  }
 }
 
 @Override
 public void onActivityCreated(Bundle savedInstanceState) {
  super.onActivityCreated(savedInstanceState);
 }
 
 @Override
 public void onDetach() {
  super.onDetach();
  mListener = null;
 }

 @Override
 public void onResume() {
  super.onResume();
  // The wake lock is created lazily. releaseResources sets it to null in onPause, so each resume
  // creates a new one.
  if (null == mWakeLock) {
   PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
   mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
  }
  mWakeLock.acquire();

 }

 @Override
 public void onPause() {
  super.onPause();

  Log.i(TAG, "RELEASE ALL RESOURCES************");

  releaseResources();
  // Stopping the recorder and zeroing the time and progress means a return to this screen starts
  // from an empty recording.
  recorderView.stop();
  totalRecordTime = 0;
  progressBar.setProgress(0f);
 }

 private void releaseResources() {
  if (null != mWakeLock) {
   mWakeLock.release();
   mWakeLock = null;
  }
 }

 @Override
 public void saveComplete(File videoFile) {
  Log.i(TAG, "saveComplete");
  // The thumbnail comes from videoPath, the file saveRecording hands to the recorder. It is stored
  // before recycle because insertImage still reads the bitmap. The preview then gets both the
  // stored image Uri and the video path.
  Bitmap thumb=ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
  Uri imageUri=getImageUri(getActivity(),thumb);
  thumb.recycle();
  mListener.onVideoCaptureComplete(videoFile.getAbsolutePath());
  ActivityLauncher.launchPreviewImageActivity(getActivity(),imageUri,videoPath,null,true);
 }

 public Uri getImageUri(Context inContext, Bitmap inImage) {
  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
  // Stores the bitmap in the shared image store under the title "Title" and returns its content
  // URI as a string.
  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
  return Uri.parse(path);
 }

 @Override
 public void recordingLengthChanged(long lengthNanosec) {
  totalRecordTime = lengthNanosec;
  // Converts nanoseconds to a fraction of the limit. For example, 4,000,000,000 ns gives 4 s / 8 =
  // 0.5, and at 8 s or more the value reaches 1.0 and the recording saves itself.
  float progress = totalRecordTime / 1000000000.0f / maxVideoLengthSeconds;
  progressBar.setProgress(progress);
  Log.i(TAG, "totalRecordTime = " + totalRecordTime);
  Log.i(TAG, "progress = " + progress);
  if (progress >= 1.0) {
   saveRecording();
  }
 }

 @Override
 public void handleException(Exception exception) {
  if (null != exception) {
   exception.printStackTrace();
   Log.e(TAG, exception.getMessage());
  }
 }

 public String getVideoPath() {
  return videoPath;
 }

 private void saveRecording() {
  Log.i(TAG, "saveRecording = " + videoPath);
  recorderView.setRecording(false);
  recorderView.saveRecording(new File(videoPath));
 }

}
