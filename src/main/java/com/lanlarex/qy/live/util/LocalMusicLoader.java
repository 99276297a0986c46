/*
 * Lists the audio files that the media store flags as music on shared external storage, turning
 * each into a MusicInfo. The MusicInfo holds the row id, the display name as the name, the artist
 * as the singer and the row's content URI as the url. Returns an empty list when the query gives
 * no cursor or no rows.
 */
package com.lanlarex.qy.live.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import io.agora.vlive.protocol.model.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalMusicLoader {
    private static final String TAG = LocalMusicLoader.class.getSimpleName();

    public static List<MusicInfo> queryLocalMusic(Context context) {
        Log.d(TAG, "xdf music listing... ");

        List<MusicInfo> musicList = new ArrayList<>();

        // More columns are requested than are read; only _ID, DISPLAY_NAME and ARTIST are used
        // below.
        String[] columns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID
        };

        ContentResolver resolver = context.getContentResolver();

        // Keeps only rows flagged as music; no sort order is passed, so rows come in the
        // provider's default order.
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, null);
        // When moveToFirst is false there are no rows and the loop is skipped; the cursor is still
        // closed below.
        if (c != null && c.moveToFirst()) {
            // Indices are looked up once before the loop; getColumnIndexOrThrow throws if a column
            // is missing.
            int idIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int nameIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            int artistIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

            do {
                long songId = c.getLong(idIdx);
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

                MusicInfo songInfo = new MusicInfo();
                songInfo.setMusicId(String.valueOf(songId));
                songInfo.setMusicName(c.getString(nameIdx));
                songInfo.setSinger(c.getString(artistIdx));
                songInfo.setUrl(uri.toString());

                Log.d(TAG, "xdf music uri " + uri);

                musicList.add(songInfo);
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        Log.d(TAG, "xdf music listed " + musicList.size());

        return musicList;
    }
}
