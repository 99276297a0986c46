/*
 * Gives the signed-in user two live frames and one expired frame, then opens the frame list. It
 * checks that only the unexpired frames are listed and that tapping one makes it the frame in use
 * on the backend.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;


import backend.BackendServer;
import backend.Profile;

/** The avatar frames the user owns, and the gift wall. */
public class AvatarFramesTest extends AppTest {
    @Test
    public void anOwnedFrameIsWornAndAnExpiredOneIsNotListed() throws Exception {
        BackendServer.User me = signIn();
        Profile.Info info = Profile.info(server, me.uid);
        // This is one day in milliseconds. Frames 11 and 12 expire a day from now and frame 13
        // expired a day ago, so the list should hold 2 items.
        long day = 24 * 3600 * 1000L;
        info.frames.put("11", new Profile.Frame("11", "Gold ring", System.currentTimeMillis() + day));
        info.frames.put("12", new Profile.Frame("12", "Rose", System.currentTimeMillis() + day));
        info.frames.put("13", new Profile.Frame("13", "Old star", System.currentTimeMillis() - day));
        info.frameInUse = "11";
        AvatarFrameListActivity screen = launch(AvatarFrameListActivity.class, new Intent(app, AvatarFrameListActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the row that holds Rose should switch frameInUse from 11 to 12 once the request
        // settles.
        ProfileUi.tapRow(list, "Rose");
        settle(1500);
        assertEquals("12", info.frameInUse);
    }
}
