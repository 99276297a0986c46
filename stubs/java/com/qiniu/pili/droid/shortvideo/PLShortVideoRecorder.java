/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. There is no camera or encoder
 * here: while the recorder runs, blank NV21 frames (640x480) reach the preview listener on the main
 * thread; a section is timed by the clock and stored as a small file in the cache dir, and ends by
 * itself once the recording is full; concatSections joins the section files into the configured
 * output file. */
package com.qiniu.pili.droid.shortvideo;

import android.graphics.ImageFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a video as sections: beginSection/endSection add one, deleteLastSection and
 * deleteAllSections remove them, concatSections merges them. The total length is capped at the
 * record setting's maximum; reaching it ends the open section and reports onRecordCompleted.
 */
public class PLShortVideoRecorder {
	/** Error codes passed to onError / onSaveVideoFailed. */
	public static final int ERROR_NOT_READY = -1;
	public static final int ERROR_NO_SECTION = -2;
	public static final int ERROR_IO = -3;

	private PLRecordStateListener stateListener;
	private PLVideoFilterListener filterListener;
	private PLCameraPreviewListener previewListener;
	private PLRecordSetting recordSetting;
	private PLCameraSetting cameraSetting;
	private final List<File> sectionFiles = new ArrayList<>();
	private final List<Long> sectionDurations = new ArrayList<>();
	private boolean prepared;
	private boolean paused;
	private boolean sectionOpen;
	private long sectionStart;
	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 480;
	private static final long FRAME_MS = 40;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
	/** One camera frame: to the preview listener, and the open section's progress or end. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!prepared || paused) {
				return;
			}
			if (previewListener != null) {
				previewListener.onPreviewFrame(frame, FRAME_WIDTH, FRAME_HEIGHT, 0, ImageFormat.NV21,
						SystemClock.elapsedRealtimeNanos());
			}
			if (sectionOpen) {
				long section = SystemClock.elapsedRealtime() - sectionStart;
				if (totalDuration() + section >= maxDuration()) {
					endSection();
				} else if (stateListener != null) {
					stateListener.onSectionRecording(section, totalDuration() + section, sectionFiles.size());
				}
			}
			handler.postDelayed(this, FRAME_MS);
		}
	};

	public void setRecordStateListener(PLRecordStateListener listener) {
		this.stateListener = listener;
	}

	public void setVideoFilterListener(PLVideoFilterListener listener) {
		this.filterListener = listener;
	}

	public void setCameraPreviewListener(PLCameraPreviewListener listener) {
		this.previewListener = listener;
	}

	public void prepare(GLSurfaceView preview, PLCameraSetting camera, PLMicrophoneSetting microphone,
			PLVideoEncodeSetting videoEncode, PLAudioEncodeSetting audioEncode,
			PLFaceBeautySetting faceBeauty, PLRecordSetting record) {
		this.cameraSetting = camera;
		this.recordSetting = record;
		this.prepared = true;
		if (stateListener != null) {
			stateListener.onReady();
		}
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void resume() {
		paused = false;
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void pause() {
		if (sectionOpen) {
			endSection();
		}
		paused = true;
	}

	public void destroy() {
		destroy(false);
	}

	/** Releases the recorder; with clearSections the section files are deleted too. */
	public void destroy(boolean clearSections) {
		if (sectionOpen) {
			sectionOpen = false;
		}
		if (clearSections) {
			for (File f : sectionFiles) {
				f.delete();
			}
			sectionFiles.clear();
			sectionDurations.clear();
		}
		prepared = false;
		handler.removeCallbacks(tick);
	}

	public void switchCamera() {
		if (cameraSetting == null) {
			return;
		}
		cameraSetting.setCameraId(cameraSetting.getCameraId() == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
				? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
				: PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
	}

	/** Starts a section; false when not prepared, paused, already recording or full. */
	public boolean beginSection() {
		if (!prepared || paused || sectionOpen || totalDuration() >= maxDuration()) {
			return false;
		}
		sectionOpen = true;
		sectionStart = SystemClock.elapsedRealtime();
		if (stateListener != null) {
			stateListener.onRecordStarted();
		}
		return true;
	}

	/** Ends the open section and stores it; false when no section was open. */
	public boolean endSection() {
		if (!sectionOpen) {
			return false;
		}
		sectionOpen = false;
		long duration = Math.min(SystemClock.elapsedRealtime() - sectionStart, maxDuration() - totalDuration());
		File file = writeSection(sectionFiles.size(), duration);
		if (file == null) {
			if (stateListener != null) {
				stateListener.onError(ERROR_IO);
			}
			return false;
		}
		sectionFiles.add(file);
		sectionDurations.add(duration);
		if (stateListener != null) {
			stateListener.onRecordStopped();
			stateListener.onSectionIncreased(duration, totalDuration(), sectionFiles.size());
			if (totalDuration() >= maxDuration()) {
				stateListener.onRecordCompleted();
			}
		}
		return true;
	}

	public boolean deleteLastSection() {
		if (sectionOpen || sectionFiles.isEmpty()) {
			return false;
		}
		int last = sectionFiles.size() - 1;
		sectionFiles.remove(last).delete();
		long removed = sectionDurations.remove(last);
		if (stateListener != null) {
			stateListener.onSectionDecreased(removed, totalDuration(), sectionFiles.size());
		}
		return true;
	}

	public boolean deleteAllSections() {
		sectionOpen = false;
		boolean any = !sectionFiles.isEmpty();
		while (!sectionFiles.isEmpty()) {
			deleteLastSection();
		}
		return any;
	}

	/** Joins the sections into the record setting's output file and reports the result. */
	public void concatSections(PLVideoSaveListener listener) {
		if (sectionOpen) {
			endSection();
		}
		if (sectionFiles.isEmpty() || recordSetting == null || recordSetting.getVideoFilepath() == null) {
			listener.onSaveVideoFailed(ERROR_NO_SECTION);
			return;
		}
		File out = new File(recordSetting.getVideoFilepath());
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		byte[] buffer = new byte[8192];
		try (OutputStream os = new FileOutputStream(out)) {
			for (int i = 0; i < sectionFiles.size(); i++) {
				try (InputStream in = new FileInputStream(sectionFiles.get(i))) {
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				}
				listener.onProgressUpdate((i + 1f) / sectionFiles.size());
			}
		} catch (IOException e) {
			listener.onSaveVideoFailed(ERROR_IO);
			return;
		}
		listener.onSaveVideoSuccess(out.getAbsolutePath());
	}

	private long totalDuration() {
		long total = 0;
		for (long d : sectionDurations) {
			total += d;
		}
		return total;
	}

	private long maxDuration() {
		return recordSetting == null ? Long.MAX_VALUE : recordSetting.getMaxRecordDuration();
	}

	private File writeSection(int index, long duration) {
		String dir = recordSetting == null ? null : recordSetting.getVideoCacheDir();
		if (dir == null) {
			return null;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, "section_" + System.nanoTime() + "_" + index + ".part");
		try (OutputStream os = new FileOutputStream(file)) {
			os.write(("section " + index + " " + duration + "ms\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		}
		return file;
	}
}
