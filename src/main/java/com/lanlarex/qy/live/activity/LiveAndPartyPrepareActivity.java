package com.lanlarex.qy.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanlarex.qy.live.fragment.LivePrepareFragment;
import com.lanlarex.qy.live.fragment.PartyPrepareFragment;
import com.qy.vicq.R;

import app.util.AppStartHelper;

/**
 * Prepares a room before it opens: type 2 shows the live setup (camera, name), type 1 the party
 * setup (name, game). Each page starts LiveRoomActivity and finishes this screen.
 */
public class LiveAndPartyPrepareActivity extends LiveBaseActivity {
    public static final String EXTRA_TYPE = "prepare-type";

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, LiveAndPartyPrepareActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_party_prepare);
        if (savedInstanceState == null) {
            int type = getIntent().getIntExtra(EXTRA_TYPE, 2);
            // The party page offers the game catalogue's party games, so the catalogue comes first.
            AppStartHelper.update(() -> {
                if (isFinishing()) return;
                Fragment page = type == 1 ? new PartyPrepareFragment() : new LivePrepareFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitAllowingStateLoss();
            });
        }
    }
}
