/*
 * Checks SDK start-up: the init data handed to onInitSuccess, the ids the SDK answers afterwards,
 * and that a start without granted permissions sends the player to the permission screen first.
 */
package com.zenvono.pay;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.example.ExampleHost;
import com.zenvono.pay.activity.CheckPermissionActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Initialise. */
public class InitJobTest extends JobTest {

    @Test
    public void initGivesInitDataAndAnswersIds() throws Exception {
        ExampleGameActivity game = startGame();
        // The callback text is its name, a colon and a space, then a JSON object holding the app
        // id, channel id, device id and device info.
        JSONObject data = new JSONObject(game.last("onInitSuccess").substring("onInitSuccess: ".length()));
        assertEquals("1001", data.getString("_appid"));
        assertEquals("7", data.getString("_rid"));
        assertFalse(data.getString("_device_id").isEmpty());
        assertTrue(data.has("device_info"));
        ZenvoNoPaySDK sdk = ZenvoNoPaySDK.getInstance();
        assertEquals("1001", sdk.getAppId());
        assertEquals("7", sdk.getChannelID());
        assertEquals("1001", sdk.getDefPid());

        // sendPid replaces the app id; sending 0 brings it back to the default pid 1001.
        sdk.sendPid("2002");
        assertEquals("2002", sdk.getAppId());
        sdk.sendPid("0");
        assertEquals("1001", sdk.getAppId());
    }

    @Test
    public void withoutPermissionsAsksForThem() {
        // startGame(false) starts without permissions, and the first activity the game starts is
        // CheckPermissionActivity.
        ExampleGameActivity game = ExampleHost.startGame(false);
        assertEquals(CheckPermissionActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
