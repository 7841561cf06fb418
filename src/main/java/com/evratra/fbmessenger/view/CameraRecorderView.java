package com.evratra.fbmessenger.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evratra.fbmessenger.activities.CameraActivity;
import com.evratra.fbmessenger.statics.Directory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview that takes pictures and records video. Each hold (setRecording true, then false)
 * records the camera into a video file and the microphone into a sound file beside the audio path;
 * saveRecording joins all holds into one video with sound.
 */
public class CameraRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	public interface Callback {
		void saveComplete(File file);

		void recordingLengthChanged(long lengthNanosec);

		void handleException(Exception exception);
	}

	public interface TakenPictureListener {
		void tookPicture(Uri imageUri);
	}

	private final List<Callback> callbacks = new ArrayList<Callback>();
	private Camera camera;
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private int orientation = 90;
	private String audioPath;
	private MediaRecorder videoRecorder;
	private MediaRecorder audioRecorder;
	/** Per hold a video file then a sound file. */
	private final List<File> segments = new ArrayList<File>();
	/** Per hold, its start in the joined video, in microseconds. */
	private final List<Long> offsets = new ArrayList<Long>();
	/** Length of the finished holds, in nanoseconds. */
	private long recorded;
	private long holdStart;

	/** Reports the total recorded length every 100 ms while recording. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long length = recorded + System.nanoTime() - holdStart;
			for (Callback callback : callbacks) {
				callback.recordingLengthChanged(length);
			}
			if (videoRecorder != null) {
				postDelayed(this, 100);
			}
		}
	};

	public CameraRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	private void openCamera() {
		try {
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (Exception e) {
			report(e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/** Toggles between the back and the front camera. */
	public void switchCamera() {
		cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		if (camera != null) {
			releaseCamera();
			openCamera();
		}
	}

	public void setTorchEnabled(boolean enabled) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			report(e);
		}
	}

	/** Takes a picture and saves it upright and square, as the photo camera does, in the pictures folder. */
	public void capturePicture(final TakenPictureListener listener) {
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					String path = CameraActivity.saveUprightSquare(data, cameraId == Camera.CameraInfo.CAMERA_FACING_BACK, getResources());
					camera.startPreview();
					if (path != null) {
						listener.tookPicture(Uri.fromFile(new File(path)));
					}
				}
			});
		} catch (RuntimeException e) {
			report(e);
		}
	}

	/** Starts a hold, or ends the current one. */
	public void setRecording(boolean record) {
		if (record == (videoRecorder != null)) {
			return;
		}
		if (record) {
			try {
				startHold();
				post(tick);
			} catch (Exception e) {
				closeHold();
				report(e);
			}
		} else {
			try {
				videoRecorder.stop();
				audioRecorder.stop();
				recorded += System.nanoTime() - holdStart;
			} catch (RuntimeException e) {
				// A hold too short to write anything leaves unreadable files: it is dropped.
				segments.subList(segments.size() - 2, segments.size()).clear();
				offsets.remove(offsets.size() - 1);
			}
			closeHold();
		}
	}

	private void startHold() throws IOException {
		String name = String.valueOf(System.currentTimeMillis());
		File video = new File(Directory.createCachedVideoPath(name));
		File sound = new File(audioPath + "." + name);
		orientation = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
		Camera.Size size = camera.getParameters().getPreviewSize();
		camera.unlock();
		videoRecorder = new MediaRecorder();
		videoRecorder.setCamera(camera);
		videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		videoRecorder.setVideoSize(size.width, size.height);
		videoRecorder.setVideoEncodingBitRate(3000000);
		videoRecorder.setOrientationHint(orientation);
		videoRecorder.setOutputFile(video.getPath());
		videoRecorder.setPreviewDisplay(getHolder().getSurface());
		videoRecorder.prepare();
		audioRecorder = new MediaRecorder();
		audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		audioRecorder.setOutputFile(sound.getPath());
		audioRecorder.prepare();
		videoRecorder.start();
		audioRecorder.start();
		holdStart = System.nanoTime();
		segments.add(video);
		segments.add(sound);
		offsets.add(recorded / 1000);
	}

	private void closeHold() {
		removeCallbacks(tick);
		if (videoRecorder != null) {
			videoRecorder.release();
		}
		if (audioRecorder != null) {
			audioRecorder.release();
		}
		videoRecorder = null;
		audioRecorder = null;
		if (camera != null) {
			camera.lock();
		}
	}

	/** Writes all holds, video with sound, to the file, then calls saveComplete; with no hold it reports instead. */
	public void saveRecording(File file) {
		try {
			if (segments.isEmpty()) {
				throw new IOException("Nothing recorded");
			}
			join(file);
			for (Callback callback : callbacks) {
				callback.saveComplete(file);
			}
		} catch (IOException e) {
			report(e);
		}
	}

	/** Copies every hold's samples after those of the holds before it. A file with no track adds nothing. */
	private void join(File file) throws IOException {
		MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		muxer.setOrientationHint(orientation);
		MediaExtractor[] extractors = new MediaExtractor[segments.size()];
		// Muxer track of the video files (even segments) and of the sound files (odd segments).
		int[] tracks = { -1, -1 };
		for (int i = 0; i < extractors.length; i++) {
			extractors[i] = new MediaExtractor();
			extractors[i].setDataSource(segments.get(i).getPath());
			if (extractors[i].getTrackCount() > 0 && tracks[i % 2] < 0) {
				tracks[i % 2] = muxer.addTrack(extractors[i].getTrackFormat(0));
			}
		}
		if (tracks[0] >= 0 || tracks[1] >= 0) {
			muxer.start();
			ByteBuffer buffer = ByteBuffer.allocateDirect(1 << 20);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			for (int i = 0; i < extractors.length; i++) {
				if (extractors[i].getTrackCount() == 0) {
					continue;
				}
				extractors[i].selectTrack(0);
				while ((info.size = extractors[i].readSampleData(buffer, 0)) >= 0) {
					info.presentationTimeUs = offsets.get(i / 2) + extractors[i].getSampleTime();
					info.flags = extractors[i].getSampleFlags();
					muxer.writeSampleData(tracks[i % 2], buffer, info);
					extractors[i].advance();
				}
			}
			muxer.stop();
		}
		muxer.release();
		for (MediaExtractor extractor : extractors) {
			extractor.release();
		}
	}

	/** Ends any hold, forgets the recorded holds and releases the camera. */
	public void stop() {
		setRecording(false);
		segments.clear();
		offsets.clear();
		recorded = 0;
		releaseCamera();
	}

	private void report(Exception e) {
		for (Callback callback : callbacks) {
			callback.handleException(e);
		}
	}
}
