/*
 * Checks how the SDK ends a session when the backend says the account is frozen or the session has
 * run out, and how a pay that needs a real name opens the guide instead. The first two tests make
 * the backend refuse the current player, set off a request from the game, and wait for the forced
 * exit dialog. They then check that login state drops before the player confirms, while the
 * account-switch callback comes only after. replyCodeRules feeds raw reply bodies straight into a
 * ResponseCallback to pin down which reach onResult and which become failures.
 */
package com.zenvono.pay;

import android.app.Dialog;
import android.widget.TextView;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.dialog.ForcedExitDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.RealNameFormDialog;
import com.zenvono.pay.network.ResponseCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forced exit on reply codes 101 (frozen) and 102 (session out); 110 opens the real-name guide. */
public class ForcedExitJobTest extends JobTest {

    @Test
    public void sessionOutShowsDialogThenSwitchesAccount() {
        // The customer service page is opened first so the test can show that a forced exit
        // finishes open SDK screens.
        ExampleGameActivity game = loggedInGame();
        ZenvoNoPaySDK.getInstance().startService("http://kefu.example/");
        FullScreenWebActivity service = open(game, FullScreenWebActivity.class);
        // Only the backend forgets the session; the client learns of it at its next request, which
        // enterGame sends.
        backend.expireSession(ZenvoNoPaySDK.getInstance().getUserInfo().getUsername());

        game.enterGame("r1", "勇者", 10, "s1", "一区");
        Dialog exit = forcedExitDialog();
        assertEquals(string("session_time_out"), message(exit));
        // Before any confirm, the web screen is finishing, isAdd is cleared and the player is
        // logged out, yet onChangeUser has not been sent.
        assertTrue(service.isFinishing());
        assertFalse(ZenvoNoPaySDK.isAdd);
        assertFalse(ZenvoNoPaySDK.getInstance().isLogin());
        assertNull(game.last("onChangeUser"));

        click(exit, "syvotor_btn_confirm");
        assertFalse(exit.isShowing());
        assertNotNull(game.last("onChangeUser"));
        // The first stored user has status 0 once the player confirms.
        assertEquals(0, UserDao.getInstance(game).getUsers().get(0).getStatus());
    }

    @Test
    public void frozenAccountIsForcedOutAtAutoLogin() {
        ExampleGameActivity game = loggedInGame();
        // With the account frozen on the backend, game.login is refused and the game gets
        // onLoginFailure with af_account_frost besides the dialog.
        backend.freeze(ZenvoNoPaySDK.getInstance().getUserInfo().getUsername());
        game.login();
        Dialog exit = forcedExitDialog();
        assertEquals(string("account_freeze"), message(exit));
        assertEquals("onLoginFailure: " + string("af_account_frost"), game.last("onLoginFailure"));
        click(exit, "syvotor_btn_confirm");
        assertNotNull(game.last("onChangeUser"));
        assertFalse(ZenvoNoPaySDK.getInstance().isLogin());
    }

    @Test
    public void payWithoutRealNameOpensRealNameGuide() {
        ExampleGameActivity game = loggedInGame();
        // The finally block sets the backend flag back even if an assertion fails, so later
        // requests are not left needing a real name.
        backend.setPayNeedsRealName(true);
        try {
            game.pay("cp-110", "60钻石", "6.00");
            waitFor("real-name guide", () -> dialog() instanceof RealNameDialog && dialog().isShowing());
            Dialog guide = dialog();
            assertEquals(string("guide_real_name_hint"), ((TextView) view(guide, "af_tv_alert_msg")).getText().toString());
            // No onPayBegin arrives, so the pay flow stops at the guide.
            assertNull(game.last("onPayBegin"));
            click(guide, "af_tv_affirm");
            assertTrue(dialog() instanceof RealNameFormDialog && dialog().isShowing());
        } finally {
            backend.setPayNeedsRealName(false);
        }
    }

    /** The reply codes every request's callback goes through. */
    @Test
    public void replyCodeRules() {
        ExampleGameActivity game = loggedInGame();
        List<String> calls = new ArrayList<String>();
        // The anonymous callback records each outcome as text so the whole sequence can be
        // compared at once; onStart is not checked.
        ResponseCallback callback = new ResponseCallback(game) {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int code, String description) {
                calls.add("failure " + code + " " + description);
            }

            @Override
            public void onResult(int code, String description) {
                calls.add("result " + code + " " + description);
            }
        };
        // Code 0 with data gives the data as JSON text; a non-zero code with empty data gives msg
        // as the description; a body that is not JSON, or has no data key, fails with code 0 and
        // af_json_error.
        callback.handleResponse("{\"code\":0,\"msg\":\"成功\",\"data\":{\"a\":1}}");
        callback.handleResponse("{\"code\":5,\"msg\":\"余额不足\",\"data\":\"\"}");
        callback.handleResponse("<html>502</html>");
        callback.handleResponse("{\"code\":0,\"msg\":\"成功\"}");
        // A late 102 for a session the player has already replaced shows nothing; the request fails.
        callback.handleResponse("{\"code\":102,\"msg\":\"登录已过期\",\"data\":{\"_token\":\"old-token\"}}");
        idle();
        assertEquals(List.of("result 0 {\"a\":1}", "result 5 余额不足", "failure 0 " + string("af_json_error"),
                "failure 0 " + string("af_json_error"), "failure 102 " + string("af_session_out_data")), calls);
        // The stale 102 left the player logged in and showed no forced exit dialog.
        assertTrue(ZenvoNoPaySDK.getInstance().isLogin());
        assertFalse(dialog() instanceof ForcedExitDialog);
        // 102 for the current session, and 101, end in failures with their messages.
        callback.handleResponse("{\"code\":102,\"msg\":\"登录已过期\",\"data\":{\"_token\":\""
                + ZenvoNoPaySDK.getInstance().getUserInfo().getToken() + "\"}}");
        callback.handleResponse("{\"code\":101,\"msg\":\"冻结\",\"data\":\"\"}");
        // subList(5, 7) skips the five outcomes already checked and looks only at the two new
        // failures.
        assertEquals(List.of("failure 102 " + string("af_session_out_data"), "failure 101 " + string("af_account_frost")),
                calls.subList(5, 7));
    }

    /**
     * Waits for a showing ForcedExitDialog and returns it so callers can read and click it.
     */
    private static Dialog forcedExitDialog() {
        waitFor("forced exit dialog", () -> dialog() instanceof ForcedExitDialog && dialog().isShowing());
        return dialog();
    }

    /**
     * tv_msg holds the reason text of the forced exit dialog.
     */
    private static String message(Dialog dialog) {
        return ((TextView) view(dialog, "tv_msg")).getText().toString();
    }
}
