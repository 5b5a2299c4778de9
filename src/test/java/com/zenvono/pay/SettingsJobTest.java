/*
 * Shows that the backend's settings reach the SDK's screens. The user centre's forum row opens the
 * web screen on the backend's forum page. When the pay settings call for real name, pay shows
 * RealNameDialog before any order is made. The pay settings are reset in finally so that later
 * tests on the same backend start from the default.
 */
package com.zenvono.pay;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dialog.RealNameDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend's settings, loaded at init, are used by the user centre and by pay. */
public class SettingsJobTest extends JobTest {

    @Test
    public void userCentreShowsTheBackendsForum() {
        ExampleGameActivity game = loggedInGame();
        UserCenterActivity centre = userCentre(game);
        assertEquals(View.VISIBLE, view(centre, "rl_sns").getVisibility());
        click(centre, "rl_sns");
        FullScreenWebActivity forum = open(centre, FullScreenWebActivity.class);
        // The forum address is the backend's base URL with "forum/" appended.
        assertEquals(backend.baseUrl() + "forum/", shadowOf((WebView) view(forum, "webView")).getLastLoadedUrl());
    }

    @Test
    public void payAsksForRealNameFirstWhenTheSettingsSaySo() {
        // With the first flag set and the second clear, the guide is shown but cancelling it still
        // lets the pay go on.
        backend.setPaySettings(true, false);
        try {
            ExampleGameActivity game = loggedInGame();
            game.pay("cp-rn", "60钻石", "6.00");
            Dialog guide = dialog();
            assertTrue(guide instanceof RealNameDialog && guide.isShowing());
            // No order is created while the guide is open.
            assertNull(game.last("onPayBegin"));
            // Not enforced: cancelling goes on to the order.
            click(guide, "af_tv_cancel");
            waitFor("order", () -> game.last("onPayBegin") != null);
            assertEquals("60钻石", text(open(game, GamePayActivity.class), "tv_goods_name"));
        } finally {
            backend.setPaySettings(false, false);
        }
    }
}
