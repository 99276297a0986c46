/*
 * Keeps an ordered list of rooms, built from RoomInfo by setRooms, and a cursor to the current
 * room, located by room id. getNext and getPrevious return the neighbours with wrap-around without
 * moving the cursor; only setCurrentRoomId moves it. setRooms does not touch the cursor, so
 * setCurrentRoomId should follow it to realign with the new list.
 */
package com.lanlarex.qy.live.util;

import android.text.TextUtils;
import android.util.Log;

import io.agora.vlive.protocol.model.model.RoomInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.BackgroundInfo;

public class RoomPlaylist {
    private static final String TAG = RoomPlaylist.class.getSimpleName();

    private final List<BackgroundInfo> rooms = new ArrayList<>();
    /**
     * -1 until setCurrentRoomId runs, so hasCurrent is false on a fresh playlist.
     */
    private int currentIndex = -1;
    private String roomId;

    public BackgroundInfo getCurrent() {
        if (!hasCurrent()) {
            return null;
        }

        return rooms.get(currentIndex);
    }

    public BackgroundInfo getNext() {
        if (!hasCurrent()) {
            return null;
        }

        // A single room has no distinct neighbour, so this returns null instead of the room
        // itself.
        if (rooms.size() <= 1) {
            return null;
        }

        // For example, with 3 rooms and index 2, next is (2 + 1) % 3 = 0.
        int nextIndex = (currentIndex + 1) % rooms.size();

        Log.d(TAG, "xdf next index " + nextIndex);

        return rooms.get(nextIndex);
    }

    public BackgroundInfo getPrevious() {
        if (!hasCurrent()) {
            return null;
        }

        if (rooms.size() <= 1) {
            return null;
        }

        // Adding the size keeps the value non-negative: index 0 of 3 gives (0 + 3 - 1) % 3 = 2.
        int prevIndex = (currentIndex + rooms.size() - 1) % rooms.size();

        Log.d(TAG, "xdf prev index " + prevIndex);

        return rooms.get(prevIndex);
    }

    public boolean hasCurrent() {
        return !rooms.isEmpty() && currentIndex >= 0 && currentIndex < rooms.size();
    }

    public boolean canLoadMore() {
        // Always false; the list grows only through setRooms.
        return false;
    }

    public void removeRoom(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Iterator<BackgroundInfo> iterator =
                rooms.iterator();

        while (iterator.hasNext()) {
            BackgroundInfo info = iterator.next();
            // The current room is never removed, and only the first match goes.
            if (id.equals(info.roomId) && !id.equals(roomId)) {
                iterator.remove();
                break;
            }
        }

        // Removal shifts later rooms down, so the index is found again from the saved id; if
        // roomId was never set, setCurrentRoomId returns early and the index stays as it was.
        setCurrentRoomId(roomId);
    }

    public void setCurrentRoomId(String id) {
        Log.d(TAG, "set room Id " + id);
        if (id == null) {
            return;
        }

        roomId = id;
        // If the id is not in the list, the cursor falls back to index 0; on an empty list
        // hasCurrent still stays false.
        currentIndex = 0;
        for (int i = 0; i < rooms.size(); i++) {
            if (id.equals(rooms.get(i).roomId)) {
                currentIndex = i;
                break;
            }
        }
    }

    /**
     * Replaces the whole list but leaves currentIndex and roomId as they were, so the index may
     * now point at a different room or past the end.
     */
    public void setRooms(List<RoomInfo> rooms) {
        this.rooms.clear();

        for (RoomInfo room : rooms) {
            this.rooms.add(BackgroundInfo.fromRoomInfo(room));
        }
    }
}
