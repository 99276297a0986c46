/*
 * Singleton that plays the device's default ringtone through one MediaPlayer. playRingtone builds
 * and starts the player once, and stopRingtone releases it so the next play starts over.
 */
package com.lanlarex.qy.agora.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lanlarex.qy.VicqApplication;

import dd.AppContext;

import java.io.IOException;

public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        RING,
        CASTLE_MUSIC;

        private RingerTypeEnum() {
        }
    }
    // data
    private MediaPlayer mediaPlayer;
    private boolean playing = false;
    private int ringerType = -1;
    private Context context = AppContext.getContext();

    private static AVChatSoundPlayer instance;
    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static AVChatSoundPlayer getInstance() {
        if (instance == null) {
            synchronized (AVChatSoundPlayer.class) {
                if(instance == null) {
                    instance = new AVChatSoundPlayer();
                }
            }
        }
        return instance;
    }


    /**
     * The ring argument does not change the sound, because the default ringtone URI is always
     * used. While a player exists, further calls do nothing, so the ringtone is not restarted.
     * With no default ringtone, an empty player is kept silently until stopRingtone.
     */
    public synchronized void playRingtone(RingerTypeEnum ring) {
        Uri uri;
        try {
             uri = RingtoneManager.getActualDefaultRingtoneUri(VicqApplication.getInstance(), RingtoneManager.TYPE_RINGTONE);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                if (uri != null) {
                    try {
                        mediaPlayer.setDataSource(VicqApplication.getInstance(), uri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }catch (SecurityException e){
            return;
        }

    }

    /**
     * Acts only while a player exists. Releasing and dropping the player lets the next
     * playRingtone build a fresh one.
     */
    public void stopRingtone() {
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
