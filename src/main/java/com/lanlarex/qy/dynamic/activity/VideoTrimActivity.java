/*
 * The source's duration and size are read once, and startMs and lengthMs, which both bars write,
 * hold the chosen piece in milliseconds. Done converts them to microseconds for trim(), which
 * feeds a MediaExtractor into a MediaMuxer. Every failure shows the same toast; a failed trim
 * deletes its partial file and leaves the screen open, so the user can try again.
 */
package com.lanlarex.qy.dynamic.activity;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.qy.vicq.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import app.util.CommonUtils;

/**
 * Cuts a piece of at most 15 s out of the video at "path". The two bars choose the start and the
 * length; Done copies that piece (all tracks, no re-encoding) into a new file and returns its
 * "path", "duration" (ms), "width" and "height". A video that can't be read finishes unchanged.
 */
public class VideoTrimActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * MAX_MS caps the length; MIN_MS is both the shortest length and the tail the start bar keeps
	 * free.
	 */
	private static final long MAX_MS = 15000;
	private static final long MIN_MS = 1000;

	private String sourcePath;
	private long sourceDuration;
	private int width;
	private int height;
	private long startMs;
	private long lengthMs;
	private VideoView videoView;
	private TextView rangeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_trim);
		sourcePath = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(sourcePath) || !readSource()) {
			CommonUtils.showToast(R.string.video_segmentation_failed);
			finish();
			return;
		}
		// A 40000 ms video starts with lengthMs 15000; an 8000 ms video starts with 8000.
		lengthMs = Math.min(MAX_MS, sourceDuration);
		videoView = findViewById(R.id.video_trim_view);
		rangeText = findViewById(R.id.video_trim_range);
		videoView.setVideoPath(sourcePath);
		videoView.start();
		SeekBar startBar = findViewById(R.id.video_trim_start);
		SeekBar lengthBar = findViewById(R.id.video_trim_length);
		// The start can go no later than one second before the end: 40000 ms gives a max of 39000,
		// and a video under one second gives 0.
		startBar.setMax((int) Math.max(0, sourceDuration - MIN_MS));
		lengthBar.setMax((int) lengthMs);
		lengthBar.setProgress((int) lengthMs);
		startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				startMs = progress;
				// Moving the start re-clamps the length to what is left: start 30000 on a 40000 ms
				// video with the length bar at 15000 gives 10000. The length bar's own position is
				// not changed here, so it can show more than lengthMs.
				lengthMs = Math.max(MIN_MS, Math.min(lengthBar.getProgress(), sourceDuration - startMs));
				showRange();
				// Seeking the preview shows the frame at the new start.
				videoView.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		lengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The same clamp as the start bar, from the length side: a progress of 300 becomes
				// 1000, and a progress past the end is cut to sourceDuration - startMs.
				lengthMs = Math.max(MIN_MS, Math.min(progress, sourceDuration - startMs));
				showRange();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.video_trim_done).setOnClickListener(this);
		findViewById(R.id.video_trim_cancel).setOnClickListener(this);
		// Before any bar moves this shows 0.0s up to the initial lengthMs.
		showRange();
	}

	/**
	 * Returns true only when a positive duration was read; a missing width or height becomes 0,
	 * and a number that fails to parse lands in the RuntimeException catch as false.
	 */
	private boolean readSource() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(sourcePath);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (d == null) {
				return false;
			}
			sourceDuration = Long.parseLong(d);
			width = w == null ? 0 : Integer.parseInt(w);
			height = h == null ? 0 : Integer.parseInt(h);
			return sourceDuration > 0;
		} catch (RuntimeException e) {
			return false;
		} finally {
			// Running in finally, release frees the retriever on every path, the early returns
			// included.
			try {
				retriever.release();
			} catch (Exception ignored) {
				// release failures leave nothing to clean up
			}
		}
	}

	private void showRange() {
		// Locale.US keeps a dot as the decimal mark on any device; start 2500 and length 15000
		// show "2.5s - 17.5s".
		rangeText.setText(String.format(java.util.Locale.US, "%.1fs - %.1fs", startMs / 1000f, (startMs + lengthMs) / 1000f));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_trim_cancel) {
			finish();
		} else if (v.getId() == R.id.video_trim_done) {
			File out = new File(getCacheDir(), "trim_" + System.currentTimeMillis() + ".mp4");
			try {
				// Milliseconds become microseconds by multiplying by 1000: 2500 to 17500 ms
				// becomes 2500000 to 17500000 µs.
				trim(sourcePath, out.getAbsolutePath(), startMs * 1000, (startMs + lengthMs) * 1000);
			} catch (IOException | RuntimeException e) {
				// The partial file is deleted, and the screen stays open with its range.
				out.delete();
				CommonUtils.showToast(R.string.video_segmentation_failed);
				return;
			}
			Intent result = new Intent();
			result.putExtra("path", out.getAbsolutePath());
			// "duration" is the chosen lengthMs, not a length measured from the new file; width
			// and height are the source's.
			result.putExtra("duration", lengthMs);
			result.putExtra("width", width);
			result.putExtra("height", height);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/** Copies the samples between startUs and endUs of every track into a new MP4. */
	private static void trim(String src, String dst, long startUs, long endUs) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(src);
			muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			Map<Integer, Integer> tracks = new HashMap<>();
			// One MiB by default, raised to the largest KEY_MAX_INPUT_SIZE of any selected track
			// so every sample fits.
			int bufferSize = 1 << 20;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				// Only audio and video tracks are selected and muxed; the map ties each extractor
				// track index to its muxer track index.
				if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
					extractor.selectTrack(i);
					tracks.put(i, muxer.addTrack(format));
					if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
						bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
					}
				}
			}
			// MediaMuxer cannot start with no tracks, so this case fails early as an IOException.
			if (tracks.isEmpty()) {
				throw new IOException("no audio or video track");
			}
			// Every addTrack must come before start(), which is why the track loop runs first.
			muxer.start();
			// Seeking to the sync sample at or before the start keeps the first video frame
			// decodable, so the piece can begin slightly before startUs.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				info.offset = 0;
				info.size = extractor.readSampleData(buffer, 0);
				// A negative size means the end of the stream; the first sample past endUs ends
				// the whole copy for all tracks.
				if (info.size < 0 || extractor.getSampleTime() > endUs) {
					break;
				}
				// Samples before the start are pinned to 0: a sync frame at 2000000 with startUs
				// 2500000 gives max(0, -500000) = 0.
				info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
				info.flags = extractor.getSampleFlags();
				// Only samples from tracks in the map are written.
				Integer target = tracks.get(extractor.getSampleTrackIndex());
				if (target != null) {
					muxer.writeSampleData(target, buffer, info);
				}
				extractor.advance();
			}
			// stop() finishes the MP4; the finally block releases both objects even when an
			// exception leaves stop() unreached.
			muxer.stop();
		} finally {
			extractor.release();
			if (muxer != null) {
				muxer.release();
			}
		}
	}
}
