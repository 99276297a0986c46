/*
 * Test of the H5 page screen's invite action. It opens an invite page, reports the page start to
 * the WebViewClient, then calls pageJump with "invite_share" as the page's bridge does. The share
 * dialog's text must be the invite line ending in "V" followed by the user's uid.
 */
package com.lanlarex.qy.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.live.LiveTestSupport;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** An H5 page's invite button: the bridge asks the server for the user's invite and offers it to share. */
public class H5InviteTest extends AppTest {
    @Test
    public void theInvitePageSharesTheUsersOwnCode() throws Exception {
        BackendServer.User me = signIn();
        me.nickname = "Walter";
        String page = server.baseUrl() + "h5/invite";
        H5WebViewActivity h5 = launch(H5WebViewActivity.class,
                new Intent(app, H5WebViewActivity.class).putExtra("hall_master_data", page).putExtra("title", "Invite"));
        WebView web = LiveTestSupport.find(h5.getWindow().getDecorView(), WebView.class);
        // Robolectric's WebView loads nothing, so the page start is reported by hand before the
        // bridge call.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        h5.pageJump("invite_share", "1");
        // The invite is asked of the server first, so the wait lets the share dialog appear.
        settle(1000);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invite_share_content);
        assertEquals("Sign up with my code V" + me.uid, content.getText().toString());
    }
}
