package com.lanlarex.qy.utils.room.constants;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import dd.AppContext;

/**
 * Plays the app's rings and gift sounds, one at a time: play loops a ring (incoming calls),
 * playRingtone plays an effect once. Each kind uses the device's default ringtone or
 * notification sound.
 */
public class SoundPlayer {
    public enum RingerTypeEnum {
        RING, VIDEO_PA_RING, CASTLE_MUSIC, FLY_MUSIC, SHOUHU_MUSIC
    }

    private static final String TAG = "SoundPlayer";
    private static SoundPlayer instance;
    private MediaPlayer player;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) instance = new SoundPlayer();
        return instance;
    }

    /** Loops the ring until stop. */
    public synchronized void play(RingerTypeEnum type) {
        start(type, true);
    }

    /** Plays the sound once. */
    public synchronized void playRingtone(RingerTypeEnum type) {
        start(type, false);
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }

    private void start(RingerTypeEnum type, boolean loop) {
        stop();
        Context context = AppContext.getContext();
        boolean ring = type == RingerTypeEnum.RING || type == RingerTypeEnum.VIDEO_PA_RING;
        Uri uri = RingtoneManager.getDefaultUri(ring ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION);
        if (context == null || uri == null) return;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(ring ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE : AudioAttributes.USAGE_MEDIA).build());
            mp.setDataSource(context, uri);
            mp.setLooping(loop);
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.prepareAsync();
            player = mp;
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + type, e);
            if (mp != null) mp.release();
        }
    }
}
