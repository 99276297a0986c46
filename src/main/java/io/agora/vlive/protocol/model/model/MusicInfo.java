/*
 * Holds one background music track as four strings: an id, a display name, a singer and the
 * location to play it from. BackgroundMusicActionSheet shows the name and singer, and hands on the
 * name and url when the track is chosen.
 */
package io.agora.vlive.protocol.model.model;

/** A background music track (local file or URL). */
public class MusicInfo {
    private String musicId;
    private String musicName;
    private String singer;
    private String url;

    public String getMusicId() { return musicId; }

    public void setMusicId(String musicId) { this.musicId = musicId; }

    public String getMusicName() { return musicName; }

    public void setMusicName(String musicName) { this.musicName = musicName; }

    public String getSinger() { return singer; }

    public void setSinger(String singer) { this.singer = singer; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }
}
