/*
 * Shows a captured photo or a looping video beneath an animation overlay drawn by a GL renderer,
 * and lets the user pick a category and then an animation to combine with it. onCreate builds the
 * layout in code around the inherited GL surface and starts uploading the media at once, so the
 * upload runs while the user browses. One horizontal list is reused: it first shows keywords, and
 * picking one swaps in the animations for that keyword. Picking an animation downloads it on a
 * one-thread executor and then rebuilds the GL surface and renderer. Pinch and drag gestures scale
 * and move the overlay and record its scale and normalized position. done() uses the upload flags
 * to decide when saveSnap() sends the snap, downloads the rendered video and hands it to a share
 * screen.
 */
package com.evratra.fbmessenger.activities;

import android.app.ActionBar;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.GsonBuilder;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.adapters.AnimationAdapter;
import com.evratra.fbmessenger.adapters.AnimationKeywordsAdapter;
import com.evratra.fbmessenger.controllers.PingController;
import com.evratra.fbmessenger.controllers.SnapController;
import com.evratra.fbmessenger.helpers.DownloadTask;
import com.evratra.fbmessenger.helpers.DownloadTaskListener;
import com.evratra.fbmessenger.helpers.LoadingAdapterListener;
import com.allelin.ragequit.TouchMovementListener;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.evratra.fbmessenger.statics.Font;
import com.allelin.ragequit.CustomImageView;
import com.evratra.fbmessenger.view.CustomTypefaceSpan;
import com.ralralio.model.Animation;
import com.ralralio.model.AnimationConfig;
import com.ralralio.model.Keyword;
import com.ralralio.model.Location;
import com.ralralio.model.PayloadPing;
import com.ralralio.model.Snap;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;
import com.squareup.picasso.Picasso;
import com.allelin.ragequit.CustomGLSurfaceView;
import com.allelin.ragequit.MainRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lucasr.twowayview.TwoWayView;

import rajawali.RajawaliFragmentActivity;

/**
 * Receives touch, drag and click callbacks. Only the click callback does any work; the touch and
 * drag callbacks return false and consume nothing.
 */
public class CameraPreviewActivity extends RajawaliFragmentActivity
		implements
			View.OnTouchListener,
			View.OnDragListener,
			View.OnClickListener {

	/**
	 * Log tag used by every Log call in this class.
	 */
	private String TAG = "PreviewActivity";

	private ImageView backButton;
	private TextView backLabelText;
	private TwoWayView horizontalView;
	private RelativeLayout view;
	private Uri imageUri;
	private CustomImageView previewImageView;
	private View sendLayout;

	private ProgressBar progressBar;
	private MediaPlayer mp;
	private TextureView textureView;
	private String videoPath;
	private AnimationAdapter animationAdapter;
	private String animationId;
	/**
	 * Set before an animation download is submitted and cleared once it finishes or fails. While
	 * it is set, selectAnimation ignores new picks.
	 */
	private boolean isDownloadingAnimation;
	private int widthPixels;
	private ProgressBar bottomProgressBar;
	private ExecutorService executorService;
	/**
	 * Set when the user taps done before the upload has finished, so the DONE_UPLOAD_IMAGE_HANDLER
	 * branch calls saveSnap() when the upload completes.
	 */
	private boolean userClickedDone;
	/**
	 * Server id of the uploaded media, taken from the upload result. saveSnap() sends it so the
	 * server can match the snap to the upload.
	 */
	private String uploadId;
	private AnimationKeywordsAdapter animationKeywordsAdapter;
	/**
	 * True once an upload attempt has ended, whether it succeeded or failed. Read together with
	 * uploadFaliure in done().
	 */
	private boolean doneUploading;
	private SnapController snapController;
	/**
	 * Message codes that the upload callbacks post to handler; 1 means success and 2 means
	 * failure.
	 */
	private final int DONE_UPLOAD_IMAGE_HANDLER = 1;
	private final int UPLOAD_IMAGE_HANDLER_FAILUER = 2;
	private AppEventsLogger logger;
	private PingController pingController;
	/**
	 * True when the last upload attempt failed. A later tap on done() then starts a new upload
	 * instead of saving.
	 */
	private boolean uploadFaliure;
	private boolean isReply;
	private boolean isCameraPic;
	private boolean isComposing;
	private String threadToken;
	private MainRenderer mRenderer;
	/**
	 * Overlay scale as it builds up across pinch gestures, kept between 0.3 and 1.0. Moves and
	 * bounds checks read it.
	 */
	private float currentScale = 1f;
	private float oldScale;
	private int surfaceWidth = 0;
	/**
	 * Last scale applied by a pinch, copied into the snap's animation config when saving.
	 */
	private float scale;
	/**
	 * Overlay top-left corner as a fraction of the preview width and height (0 to 1). Set by
	 * drags, zeroed by resetView, and sent in the snap config.
	 */
	private float topPosition;
	private float leftPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo);
		overridePendingTransition(0, 0);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must run before any layout code, because the video and image branches below depend on
		// videoPath and imageUri. Fresh launches read the intent extras; recreations read the
		// saved state.
		retrieveSavedInstance(savedInstanceState == null ? getIntent()
				.getExtras() : savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.pt_theme_color)));

		SpannableString title = new SpannableString("EvraTra");
		CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("",
				Font.getPTRegularFont());
		title.setSpan(customTypefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(title);
		// mLayout comes from the Rajawali base activity; view is a second reference to it, used
		// for click handling and for posting to the UI thread.
		view = mLayout;

		// This first renderer serves until an animation is chosen; selectAnimation then replaces
		// both the renderer and the surface.
		mRenderer = new MainRenderer(this);
		mRenderer.setSurfaceView(mSurfaceView);
		setGLBackgroundTransparent(true);

		super.setRenderer(mRenderer);

		progressBar = new ProgressBar(this);
		bottomProgressBar = new ProgressBar(this);
		previewImageView = new CustomImageView(this);

		horizontalView = new TwoWayView(this);

		RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		previewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		previewImageView.setLayoutParams(previewParams);

		mLayout.addView(previewImageView);

		RelativeLayout bottomLayout = new RelativeLayout(this);
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		// Height left under the square preview. Example: a 1920 px tall, 1080 px wide screen with
		// a 168 px action bar gives 1920 - 1080 - 168 - 5 = 667 px for the bottom panel.
		int actionBarHeight = getResources().getDimensionPixelSize(
				tv.resourceId);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				MyApplication.APPLICATION.getHeightPixels()
						- MyApplication.APPLICATION.getWidthPixels()
						- actionBarHeight - 5);

		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bottomLayout.setLayoutParams(bottomLayoutParams);

		RelativeLayout navigationLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.animation_keywords_navigation_layout, null);
		bottomLayout.addView(navigationLayout);
		backLabelText = (TextView) navigationLayout
				.findViewById(R.id.backLabelText);
		backButton = (ImageView) navigationLayout
				.findViewById(R.id.backButton);
		RelativeLayout.LayoutParams horizontalViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		horizontalViewParams.addRule(RelativeLayout.BELOW, navigationLayout.getId());

		horizontalView.setLayoutParams(horizontalViewParams);
		horizontalView.setOrientation(TwoWayView.Orientation.HORIZONTAL);

		bottomLayout.addView(horizontalView);

		mLayout.addView(bottomLayout);
		mLayout.setBackgroundColor(getResources().getColor(
				R.color.camera_preview_background_color));

		// Video input plays in a square TextureView as tall as the screen width; image input is
		// drawn into previewImageView instead.
		if (videoPath != null) {
			RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					MyApplication.APPLICATION.getWidthPixels());
			textureParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textureView = new TextureView(this);
			textureView.setLayoutParams(textureParams);

			mLayout.addView(textureView);

			textureView
					.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

						@Override
						public void onSurfaceTextureUpdated(SurfaceTexture surface) {

						}

						@Override
						public void onSurfaceTextureSizeChanged(
								SurfaceTexture surface, int width, int height) {

						}

						@Override
						public boolean onSurfaceTextureDestroyed(
								SurfaceTexture surface) {
							Log.i(TAG,
									"onSurfaceTextureDestroyed releasing resources");
							// Releases the player when the surface goes away, so no player
							// outlives the surface it draws to.
							if (mp != null) {
								mp.release();
								mp = null;
							}
							return false;
						}

						@Override
						public void onSurfaceTextureAvailable(
								SurfaceTexture surface, int width, int height) {
							// A new player is created each time the texture becomes available. The
							// listeners are set after prepareAsync(), which returns at once, so
							// they are in place before preparation is reported.
							mp = new MediaPlayer();
							mp.setSurface(new Surface(surface));
							try {
								mp.setDataSource(videoPath);

								mp.prepareAsync();

							} catch (Exception e) {
								e.printStackTrace();
							}
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
								}
							});

							// Loop the preview video
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.seekTo(0);
									mp.start();
								}
							});
						}
					});
		} else {
			previewImage(imageUri);
		}

		backButton.setOnClickListener(this);

		view.setOnClickListener(this);
		// Order matters: init() creates the adapters, the controllers and the executor that the
		// next four calls use. uploadImage() starts the upload right away.
		init();
		initListViewWithKeywordAdapter();
		loadKeywords();
		uploadImage();
		setScaleDetector();
	}

	/**
	 * Connects pinch and drag gestures on the preview image to the renderer's scale and position.
	 */
	public void setScaleDetector() {

		previewImageView.setmScaleDetector(new ScaleGestureDetector(this,
				new ScaleGestureDetector.OnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
						// Scale factors multiply. Example: 0.8 * 1.5 = 1.2 is clamped down to 1.0,
						// and 0.4 * 0.5 = 0.2 is clamped up to 0.3.
						currentScale *= scaleGestureDetector.getScaleFactor();
						currentScale = Math.max(0.3f, Math.min(currentScale, 1.0f));
						mRenderer.scaleTo(currentScale);
						scale = currentScale;
						Log.i(TAG,
								" currentScale = "
										+ scaleGestureDetector.getScaleFactor());

						return true;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						// After a pinch, the overlay is checked at its current renderer position
						// with the new scale. If it no longer fits, it is sent back to the
						// renderer's reset position.
						if (withinBounds(mRenderer.getX(), mRenderer.getY(),
								currentScale)) {

						} else {
							resetView();
						}
					}
				}));

		previewImageView.setMovementListener(new TouchMovementListener() {

			@Override
			public void moveBy(float x, float y) {

				// Convert screen pixels into renderer units (8 units across the width)
				float translatedX = (x * 8) / MyApplication.APPLICATION.getWidthPixels();
				// Y is also divided by the width because the preview is square. Example: a 135 px
				// drag on a 1080 px wide screen moves 135 * 8 / 1080 = 1.0 unit.
				float translatedY = (y * 8) / MyApplication.APPLICATION.getWidthPixels();
				float newX = mRenderer.getX() + translatedX;
				// Subtracted because screen y grows downward while renderer y grows upward.
				float newY = mRenderer.getY() - translatedY;

				// A move is applied only if the whole scaled overlay stays inside the preview;
				// otherwise the drag step is dropped.
				if (withinBounds(newX, newY, currentScale)) {
					mRenderer.moveXTo(newX);
					mRenderer.moveYTo(newY);

					float adjustedNewTopLeftX = newX
							+ ((1 - currentScale) * 4f);
					float adjustedNewTopLeftY = Math.abs(newY)
							+ (newY < 0
									? ((1 - currentScale) * 8f)
									: -((1 - currentScale) * 8f));
					// Example at scale 0.5: newX 0 gives corner x 0 + 0.5 * 4 = 2, so left = 2 / 8
					// = 0.25. newY -1 gives corner y 1 + 0.5 * 8 = 5, so top = |5 - 4| / 8 =
					// 0.125.
					leftPosition = adjustedNewTopLeftX / 8f;
					topPosition = Math.abs(adjustedNewTopLeftY - 4f) / 8f;

					Log.i(TAG, "leftPosition" + leftPosition);
					Log.i(TAG, "topPosition" + topPosition);
					Log.i(TAG, "adjustedNewTopLeftY" + adjustedNewTopLeftY);

				}
			}

		});
	}

	/**
	 * The parameter currentScale hides the field of the same name. The scaled box must lie in x
	 * from 0 to 8 and in corner y from 4 to 12, which is 8 units below the renderer origin in this
	 * math.
	 */
	public boolean withinBounds(float newX, float newY, float currentScale) {

		float adjustedNewTopLeftX = newX + ((1 - currentScale) * 4f);
		float adjustedNewTopLeftY = Math.abs(newY)
				+ (newY < 0
						? ((1 - currentScale) * 8f)
						: -((1 - currentScale) * 8f));
		float adjustedNewBottomRightX = adjustedNewTopLeftX + (8f * currentScale);
		float adjustedNewBottomRightY = Math.abs(adjustedNewTopLeftY)
				+ (8f * currentScale);

		Log.i(TAG, "x =" + mRenderer.getX());
		Log.i(TAG, "y =" + mRenderer.getY());
		Log.i(TAG, "newX =" + newX);
		Log.i(TAG, "adjustedNewX =" + adjustedNewTopLeftX);
		Log.i(TAG, "adjustedNewY =" + adjustedNewTopLeftY);
		Log.i(TAG, "adjustedNewBottomRightY =" + adjustedNewBottomRightY);
		Log.i(TAG, "newY =" + newY);
		// Worked case at scale 0.5 with newX 0 and newY -1: corner (2, 5) and far corner (6, 9)
		// pass. At scale 1 only x 0 with |y| exactly 4 passes.
		if (adjustedNewTopLeftX < 0 || Math.abs(adjustedNewTopLeftY) < 4f
				|| adjustedNewBottomRightX > 8f || adjustedNewBottomRightY > 12f) {

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Zeroes the stored position together with the renderer reset, so the next saveSnap() sends
	 * positions that match the view.
	 */
	public void resetView() {
		mRenderer.resetView();
		leftPosition = 0;
		topPosition = 0;
	}

	/**
	 * Opens the share screen with the local video URI and the snap serialized as JSON.
	 */
	public void launchShareActivity(String uri, String jsobObject) {
		ActivityLauncher.launchShareActivity(this, uri, jsobObject);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the camera activity is launched again with no
		// transition animation.
		super.onBackPressed();
		Log.i(TAG, "onBackPressed");

		ActivityLauncher.launchCameraActivity(this);
		overridePendingTransition(0, 0);
	}

	public void setLabelText(String labelText) {
		backLabelText.setText(labelText);
	}

	/**
	 * A pool of one thread runs animation downloads and result-video downloads one after another,
	 * in the order they are submitted.
	 */
	public void init() {
		executorService = Executors.newFixedThreadPool(1);
		animationAdapter = new AnimationAdapter(this, imageUri);
		animationKeywordsAdapter = new AnimationKeywordsAdapter(this, imageUri);
		snapController = new SnapController();
		logger = AppEventsLogger.newLogger(this);
		pingController = new PingController();
	}

	/**
	 * Called from onResume so the fullscreen flag is set again each time the activity comes back.
	 */
	public void hideStatusBar() {
		View decorView = getWindow().getDecorView();
		// Hide the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}

	public void initListViewWithKeywordAdapter() {

		// Replaces both the adapter and the item click handler on the shared list;
		// initListViewWithAnimationAdapter does the same for animations.
		horizontalView.setAdapter(animationKeywordsAdapter);
		horizontalView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectKeyword(animationKeywordsAdapter.getAdapterContent()
						.getKeyword(position));

			}
		});
	}

	public boolean calculateTopPosition(float x, float y) {
		return false;

	}

	public void initListViewWithAnimationAdapter() {

		horizontalView.setAdapter(animationAdapter);

		horizontalView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectAnimation(animationAdapter.getAdapterContent()
						.getAnimation(position));
			}
		});
	}

	/**
	 * Undoes what selectKeyword set up: the keyword list returns, the label stops acting as a back
	 * link and the back button is hidden.
	 */
	public void backToKeywords() {
		initListViewWithKeywordAdapter();
		loadKeywords();
		backLabelText.setOnClickListener(null);
		backButton.setVisibility(View.GONE);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Passes pause and resume to the animation adapter, and tells the app-events logger
		// whether the app is active.
		if (animationAdapter != null) {
			animationAdapter.onPause();
			if (mSurfaceView != null) {
			}
		}
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (animationAdapter != null) {
			animationAdapter.onResume();
		}
		AppEventsLogger.activateApp(this);
		hideStatusBar();
	}

	public synchronized void requestRender() {
	}

	public void loadKeywords() {
		animationKeywordsAdapter.loadAdapter();
		backLabelText.setText("Select a Category");
	}

	public void loadAnimations(String[] keywords,
			final boolean selectFirstAnimation) {
		// Clears the old list before loading, so animations from the previous keyword are not
		// shown while the new ones load.
		animationAdapter.clearAnimations();
		animationAdapter.loadAdapter(keywords, new LoadingAdapterListener() {

			@Override
			public void startedLoading() {
				bottomProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void finishedLoading() {
				// When asked, and when at least one animation came back, the first animation is
				// selected automatically.
				if (selectFirstAnimation) {
					if (animationAdapter.getCount() > 0) {
						selectAnimation((Animation) animationAdapter.getItem(0));
					}
				}
				bottomProgressBar.setVisibility(View.GONE);
			}
		});
		// The keyword adapter is reloaded here as well.
		animationKeywordsAdapter.loadAdapter();
	}

	public void clearAnimations() {
		animationAdapter.clearAnimations();
	}

	public void previewImage(Uri imageUri) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Loads the image as a square, screen width by screen width; if loading fails, the
		// launcher icon is shown.
		Picasso.with(this).load(imageUri).resize(width, width)
				.error(R.drawable.ic_launcher).into(previewImageView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Handles the checkmark when the item has no custom action view; with an action view,
			// the click reaches onClick through sendLayout. Both paths call done().
			case R.id.action_check :
				done();
				break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.checkmark_menu, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.action_check) {
				// The action view is kept in sendLayout so onClick can tell a checkmark tap from
				// other clicks.
				sendLayout = item.getActionView();
				if (sendLayout != null) {
					sendLayout.setOnClickListener(this);
				}
			}
		}

		return true;
	}


	/**
	 * Uploads the video file when there is one, otherwise the file at the image URI's path. The
	 * outcome is posted to handler, so the flag updates and any save run on the thread that
	 * created it.
	 */
	public void uploadImage() {

		try {

			snapController.uploadSnap(
					new File(videoPath != null ? videoPath : imageUri.getPath()),
					new CloudRequestListener() {

						@Override
						public void finishedRequest(Object result) {

							Log.i(TAG, "Posted suscessfully");
							Message msg = new Message();
							msg.what = DONE_UPLOAD_IMAGE_HANDLER;
							if (result instanceof String) {
								msg.obj = result.toString();
							}
							handler.sendMessage(msg);

						}

						@Override
						public void failed(Exception e,
								boolean isRetrying) {
							// The failure flags are set before the message is posted, so the next
							// tap on done() starts a new upload.
							doneUploading = true;
							uploadFaliure = true;
							Message msg = new Message();
							msg.what = UPLOAD_IMAGE_HANDLER_FAILUER;
							handler.sendMessage(msg);

						}
					});
		} catch (Exception e) {
			// A failure thrown while the upload is being started sets the same flags as a failed
			// request, so done() retries.
			doneUploading = true;
			uploadFaliure = true;
			progressBar.setVisibility(View.VISIBLE);
			Toast.makeText(CameraPreviewActivity.this, "Something went wrong!!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created as a field with no looper argument, so it is bound to the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case DONE_UPLOAD_IMAGE_HANDLER :
					// Marked done here, with the id, so a tap on done() never saves without it.
					doneUploading = true;
					uploadFaliure = false;
					// Keeps the first id it receives; a null result leaves uploadId unset.
					if (uploadId == null) {
						if (msg.obj != null) {
							uploadId = msg.obj.toString();
						}
					}
					if (userClickedDone) {
						saveSnap();
					}

					break;
				case UPLOAD_IMAGE_HANDLER_FAILUER :
					Toast.makeText(CameraPreviewActivity.this,
							"Something went wrong!!", Toast.LENGTH_LONG).show();
					break;
			}

		}
	};

	/**
	 * Logs the send, schedules the slow-response timer, then builds a Snap from the upload id,
	 * animation id, scale, position and location. On success it downloads the rendered video and
	 * shares it.
	 */
	public void saveSnap() {

		try {
			Bundle params = new Bundle();
			params.putString("animationId", animationId);
			params.putString("view", isCameraPic ? "camera" : "gallery");
			logger.logEvent("didSendToMessenger", params);

			try {
				List<PayloadPing> payloads = new ArrayList<PayloadPing>();
				PayloadPing payload = new PayloadPing();
				payload.setPayloadKey("animationId");
				payload.setPayloadValue(animationId);
				payloads.add(payload);

				payload = new PayloadPing();
				payload.setPayloadKey("view");
				payload.setPayloadValue(isCameraPic ? "camera" : "gallery");

				payloads.add(payload);

				pingController.pingClient("didSendToMessenger",
						payloads.toArray(new PayloadPing[0]), null);
			} catch (CloudRequestException e) {

				e.printStackTrace();
			}

			// Report a client error if the server takes too long to respond
			final long previousTimeMills = Calendar.getInstance()
					.getTimeInMillis();
			// Fires once after snap_response_wait_error seconds and reports the elapsed time as a
			// client error. It is cancelled when the save fails or when the result video finishes
			// downloading or fails to download.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {

					List<PayloadPing> payloads = new ArrayList<PayloadPing>();
					PayloadPing payload = new PayloadPing();
					payload.setPayloadKey("name");
					payload.setPayloadValue("createSnapSlowError");
					payloads.add(payload);

					payload = new PayloadPing();
					payload.setPayloadKey("view");
					payload.setPayloadValue(isCameraPic ? "camera" : "gallery");
					payloads.add(payload);

					payload = new PayloadPing();
					payload.setPayloadKey("message");
					payload.setPayloadValue("waiting for server response");
					payloads.add(payload);

					payload = new PayloadPing();
					payload.setPayloadKey("waitedTimeMS");
					long difference = Calendar.getInstance().getTimeInMillis()
							- previousTimeMills;
					payload.setPayloadValue(difference + " (ms)");
					payloads.add(payload);

					try {
						MyApplication.APPLICATION.getClient().pingClient(
								"clientError",
								payloads.toArray(new PayloadPing[0]), null);
					} catch (CloudRequestException e) {
						e.printStackTrace();
					}
				}
			};

			// The resource value is in seconds, so it is multiplied by 1000 for the timer's
			// milliseconds.
			timer.schedule(timerTask, getResources()
					.getInteger(R.integer.snap_response_wait_error) * 1000);

			Snap snap = new Snap();
			snap.setAnimationId(animationId);
			snap.setUploadId(uploadId);

			AnimationConfig config = new AnimationConfig();
			config.setScale(scale);
			// Position is an inner class, so it needs an AnimationConfig instance to be created
			// from.
			AnimationConfig.Position position = new AnimationConfig().new Position();
			position.left = leftPosition;
			position.top = topPosition;
			config.setPosition(position);
			config.setScale(scale);
			snap.setAnimationConfig(config);

			Location location = new Location();
			// Coordinates are stored with longitude first and latitude second.
			location.setCoordinates(new float[]{
					(float) MyApplication.APPLICATION.getLocationHelper()
							.getLongitude(),
					(float) MyApplication.APPLICATION.getLocationHelper()
							.getLatitude()});
			snap.setLocation(location);

			snapController.saveSnap(snap, new CloudRequestListener() {

				@Override
				public void finishedRequest(Object result) {

					// Only a Snap result starts the video download; any other result type is
					// ignored here.
					if (result instanceof Snap) {
						final Snap snap = (Snap) result;

						// A random UUID gives each rendered video its own output file.
						final String fileOutput = Directory.createVideoPath(UUID.randomUUID()
								.toString());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final String url = snap.getVideos()
										.getStandardResolution().getUrl();
								executorService
										.submit(new DownloadTask(
												url, fileOutput,
												new DownloadTaskListener() {

														@Override
														public void finishDownloading(
																final File file) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	progressBar.setVisibility(View.GONE);

																	// A reply goes to the messenger share path;
																	// otherwise the share screen receives the file and
																	// the snap JSON.
																	if (isReply) {
																		postToFacebook(Uri
																				.fromFile(file));
																	} else {
																		launchShareActivity(
																				Uri.fromFile(file)
																						.toString(),
																				new GsonBuilder().create()
																						.toJson(snap));
																	}
																	timer.cancel();
																}

															});

														}

														@Override
														public void failedToDownload() {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	Toast.makeText(
																			MyApplication.APPLICATION,
																			"Cannot save file!",
																			Toast.LENGTH_LONG)
																			.show();

																	progressBar.setVisibility(View.GONE);
																	timer.cancel();
																}
															});

														}

														@Override
														public void startedDownloading() {
															progressBar.setVisibility(View.VISIBLE);

														}
													}));
							}
						});

					}

				}

				@Override
				public void failed(Exception e,
						boolean isRetrying) {
					timer.cancel();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(CameraPreviewActivity.this,
									"Something went wrong!!", Toast.LENGTH_LONG).show();
						}
					});
				}
			});

		} catch (Exception e) {
			// Any error while building or sending the snap ends here with a toast.
			e.printStackTrace();
			progressBar.setVisibility(View.VISIBLE);
			Toast.makeText(CameraPreviewActivity.this, "Something went wrong!!",
					Toast.LENGTH_LONG).show();
		}
	}

	public void postToFacebook(Uri uri) {
		// Passes along the reply and compose flags and the thread token read from the app-link
		// extras.
		ActivityLauncher.launchShareVideoFBMesssenger(this, uri, isReply,
				isComposing, threadToken);
	}

	/**
	 * Example flow: a tap during the upload only sets userClickedDone, and the success handler
	 * saves later. A tap after success saves at once. A tap after a failure uploads again. A
	 * second tap while the upload is still running only shows progress.
	 */
	public void done() {

		progressBar.setVisibility(View.VISIBLE);
		Toast.makeText(this, "One sec...", Toast.LENGTH_LONG).show();

		if (userClickedDone == false && doneUploading == false) {
			userClickedDone = true;

		} else if (doneUploading && !uploadFaliure) {
			saveSnap();
		} else if (doneUploading && uploadFaliure) {
			uploadImage();
		}

	}

	public void selectKeyword(final Keyword keyword) {
		// Switches the shared list to animations and loads those for this keyword, selecting the
		// first. The label then works as a back link.
		initListViewWithAnimationAdapter();
		loadAnimations(new String[]{keyword.getName()}, true);
		setLabelText("Category: #" + keyword.getName());
		backButton.setVisibility(View.VISIBLE);
		backLabelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToKeywords();
			}
		});

	}

	public void selectAnimation(final Animation animation) {

		Bundle params = new Bundle();
		params.putString("animationId", animation.getId());
		params.putString("view", isCameraPic ? "camera" : "gallery");
		logger.logEvent("didChooseAnimation", params);

		try {
			List<PayloadPing> payloads = new ArrayList<PayloadPing>();
			PayloadPing payload = new PayloadPing();
			payload.setPayloadKey("animationId");
			payload.setPayloadValue(animation.getId());
			payloads.add(payload);

			payload = new PayloadPing();
			payload.setPayloadKey("view");
			payload.setPayloadValue(isCameraPic ? "camera" : "gallery");
			payloads.add(payload);

			pingController.pingClient("didChooseAnimation",
					payloads.toArray(new PayloadPing[0]), null);
		} catch (CloudRequestException e) {

			e.printStackTrace();
		}

		// The cache file is named after the last path segment of the animation URL.
		final String url = animation.getAnimationSource().getRgba().getUrl();
		final String fileOutput = Directory
				.createCachedVideoPath(url.substring(url.lastIndexOf("/") + 1));
		// Selections are ignored while an animation download is in progress or queued; the id is
		// recorded only for the selection that is downloaded.
		if (!isDownloadingAnimation) {
			this.animationId = animation.getId();
			isDownloadingAnimation = true;
			executorService.submit(new DownloadTask(url, fileOutput,
					new DownloadTaskListener() {

							@Override
							public void startedDownloading() {
								// The old GL surface is removed and its renderer told the surface
								// is gone before the file arrives. The progress bar covers the
								// gap.
								isDownloadingAnimation = true;
								view.post(new Runnable() {

									@Override
									public void run() {
										progressBar.setVisibility(View.VISIBLE);
										mLayout.removeView(mSurfaceView);
										mRenderer.onSurfaceDestroyed();
										mLayout.invalidate();
									}
								});

							}

							@Override
							public void finishDownloading(final File file) {
								view.post(new Runnable() {

									@Override
									public void run() {

										Log.i(TAG, "downloaded file :"
												+ file.getPath());
										// A new surface and renderer are built for each download,
										// because the previous surface was removed from the layout
										// in startedDownloading.
										mSurfaceView = new CustomGLSurfaceView(CameraPreviewActivity.this);
										LayoutParams params = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
										mSurfaceView.setLayoutParams(params);
										mSurfaceView.setEGLContextClientVersion(2);
										setGLBackgroundTransparent(true);

										mLayout.addView(mSurfaceView);
										mRenderer = new MainRenderer(
												CameraPreviewActivity.this);
										mRenderer.setSurfaceView(mSurfaceView);
										mRenderer.setDataSourceUri(Uri.fromFile(file));
										// Positionable animations get a dotted-box texture.
										if (animation.isPositionable()) {
											mRenderer.setBitmapTexture(BitmapFactory
													.decodeResource(
															MyApplication.APPLICATION
																	.getResources(),
															R.drawable.dotted_box));
										}
										setRenderer(mRenderer);

										// Cleared only after the new renderer is attached, so the
										// next pick cannot start while this one is being
										// installed.
										isDownloadingAnimation = false;
									}
								});

							}

							@Override
							public void failedToDownload() {
								// Cleared right away on failure, so the user can pick again.
								isDownloadingAnimation = false;
								view.post(new Runnable() {

									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										Toast.makeText(CameraPreviewActivity.this,
												"Something went wrong!!", Toast.LENGTH_LONG).show();
									}
								});
							}
						}));
		}
	}

	@Override
	public void onClick(View view) {
		// view is registered for clicks too, but only sendLayout and backButton trigger an action.
		if (view == sendLayout) {
			done();
		} else if (view == backButton) {
			backToKeywords();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The image is saved as a path string, which retrieveSavedInstance parses back into a URI
		// when the intent carries no data.
		if (imageUri != null) {
			outState.putString("path", imageUri.getPath());
		}
		outState.putBoolean("com.facebook.orca.extra.IS_REPLY", isReply);
		outState.putString("com.facebook.orca.extra.THREAD_TOKEN", threadToken);
		outState.putBoolean("iscamera", isCameraPic);
		outState.putString("video", videoPath);
	}

	/**
	 * bundle is the saved state or the intent extras. The intent's data URI takes priority over
	 * the saved path, and app-link values are always read from the intent itself.
	 */
	public void retrieveSavedInstance(Bundle savedInstanceState) {
		imageUri = getIntent().getData();
		videoPath = savedInstanceState.getString("video");
		if (imageUri == null) {
			String path = savedInstanceState.getString("path");
			if (path != null) {
				imageUri = Uri.parse(path);
			}
		}
		isCameraPic = savedInstanceState.getBoolean("iscamera");
		Bundle appLinksBundle = getIntent().getBundleExtra("al_applink_data");
		if (appLinksBundle != null) {
			Bundle extras = appLinksBundle.getBundle("extras");

			isReply = extras.getBoolean("com.facebook.orca.extra.IS_REPLY", false);

			isComposing = extras.getBoolean("com.facebook.orca.extra.IS_COMPOSE",
					false);

			threadToken = extras.getString("com.facebook.orca.extra.THREAD_TOKEN");
			// Reply opens are reported to the client with a single context payload.
			if (isReply) {
				PayloadPing payload = new PayloadPing();
				payload.setPayloadKey("context");
				payload.setPayloadValue("0x170c33320");
				try {
					MyApplication.APPLICATION.getClient().pingClient(
							"didOpenFromFacebookMessengerWithReply",
							Collections.singletonList(payload)
									.toArray(new PayloadPing[0]),
							null);
				} catch (CloudRequestException e) {

					e.printStackTrace();
				}
			}
		}

		Log.i(TAG,
				"compose is " + (isComposing ? "true" : "false"));
		Log.i(TAG,
				"reply is " + (isReply ? "true" : "false"));
		Log.i(TAG, "threadToken " + threadToken);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
