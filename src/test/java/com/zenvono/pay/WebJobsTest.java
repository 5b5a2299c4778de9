/*
 * Tests the SDK's web screens by playing the part of the page. bridge calls the
 * @JavascriptInterface methods of the WebView's "sdk" object by reflection. The WebViewClient's
 * shouldOverrideUrlLoading and onPageStarted are called directly, as if the page had navigated.
 * Screens are reached from the user centre or through SDK calls. The checks read what the shadow
 * WebView loaded, the downloads requested, and the user data the SDK and UserDao hold.
 */
package com.zenvono.pay;

import android.app.DownloadManager;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.MessageDetailsActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message detail, customer service, web screen. The test acts as the page. */
public class WebJobsTest extends JobTest {

    /** Message detail: a content message shows its HTML; its zy:// link calls the screen's method; download works. */
    @Test
    public void messageDetailShowsHtmlRunsZyLinkAndDownloads() throws Exception {
        ExampleGameActivity game = loggedInGame();
        MessageActivity messages = centreEntry(game, "rl_msg", MessageActivity.class);
        XListView list = view(messages, "syvotor_list");
        // The list's adapter is a HeaderViewListAdapter, so the message count is read from the
        // adapter it wraps. Four messages must be loaded before any click.
        waitFor("messages", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);
        list.performItemClick(null, 3, 2); // the content message
        // idle runs the queued work from the item click, so the detail screen has been started
        // before open looks for it.
        idle();
        MessageDetailsActivity detail = open(messages, MessageDetailsActivity.class);
        WebView page = view(detail, "webView");
        assertEquals("欢迎来到星辰物语", text(detail, "tv_content_title"));
        // The content message's HTML is loaded as data through loadDataWithBaseURL, not as a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>欢迎</h3>"));

        // A download asked for through the bridge becomes one DownloadManager request.
        bridge(page, "download", "http://m.gamesdk.example/files/pack.apk");
        assertEquals(1, shadowOf(detail.getSystemService(DownloadManager.class)).getRequestCount());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zy://call/onBackPressed"));
        idle();
        assertTrue(detail.isFinishing());
    }

    /** Customer service: startService(url) opens the web screen on that URL. */
    @Test
    public void customerServiceOpensWebScreenOnUrl() {
        ExampleGameActivity game = startGame();
        String url = "http://kf.gamesdk.example/chat?game=1001";
        // startService opens FullScreenWebActivity from the running game on the given URL.
        ZenvoNoPaySDK.getInstance().startService(url);
        FullScreenWebActivity web = open(game, FullScreenWebActivity.class);
        assertEquals(url, shadowOf((WebView) view(web, "webView")).getLastLoadedUrl());
        assertEquals(string("af_custom_service"), text(web, "tv_title"));
    }

    /** Web screen: the page asks the bridge for token, game id and role, and tells it of a changed user. */
    @Test
    public void webScreenBridgeAnswersThePage() throws Exception {
        ExampleGameActivity game = loggedInGame();
        game.enterGame("r1", "勇者", 10, "s1", "一区");
        // enterGame reports the role, and the wait holds until the SDK's user info has it, so the
        // page's getRole can answer.
        waitFor("role", () -> ZenvoNoPaySDK.getInstance().getUserInfo().getRole() != null);
        ZenvoNoPaySDK.getInstance().startService("http://kf.gamesdk.example/chat");
        WebView page = view(open(game, FullScreenWebActivity.class), "webView");

        // The callback reads "onLoginSuccess: openid token", so split(" ")[2] is the token, which
        // the bridge must hand to the page unchanged.
        assertEquals(game.last("onLoginSuccess").split(" ")[2], bridge(page, "requestToken"));
        assertEquals("1001", bridge(page, "getGameId"));
        // getRole returns JSON whose underscore-prefixed keys hold the enterGame arguments: id,
        // name, level, zone id and zone name.
        JSONObject role = new JSONObject((String) bridge(page, "getRole"));
        assertEquals("r1", role.getString("_roleId"));
        assertEquals("勇者", role.getString("_roleName"));
        assertEquals(10, role.getInt("_roleLevel"));
        assertEquals("s1", role.getString("_zoneId"));
        assertEquals("一区", role.getString("_zoneName"));

        UserInfo user = ZenvoNoPaySDK.getInstance().getUserInfo();
        // updateUserInfo takes a flag and a user JSON string. Both the SDK's current user object
        // and the saved account pick up the new mobile, and the user becomes verified.
        bridge(page, "updateUserInfo", true, new JSONObject().put("mobile", "13900139000").put("is_real", true)
                .put("real_name", "张三").put("card_no", "110101199001011234").put("sub_nickname", "")
                .put("username", user.getUsername()).toString());
        assertEquals("13900139000", user.getMobile());
        assertTrue(user.isVerified());
        assertEquals("13900139000", UserDao.getInstance(game).getUsers().get(0).getMobile());

        // The player follows a link to another site: the page there gets nothing from the bridge.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://other.example/", null);
        assertEquals("", bridge(page, "requestToken"));
    }

    /** Web screen: url and html intents load; back goes back in the page, then leaves; close ends one or all screens. */
    @Test
    public void webScreenLoadsGoesBackAndCloses() {
        ExampleGameActivity game = loggedInGame();
        UserCenterActivity centre = userCentre(game);
        // An "html" extra is loaded as data rather than as a URL.
        FullScreenWebActivity html = Robolectric.buildActivity(FullScreenWebActivity.class,
                new Intent(centre, FullScreenWebActivity.class).putExtra("html", "<p>公告</p>")).setup().get();
        assertEquals("<p>公告</p>", shadowOf((WebView) view(html, "webView")).getLastLoadDataWithBaseURL().data);

        click(centre, "rl_sns");
        FullScreenWebActivity web = open(centre, FullScreenWebActivity.class);
        WebView page = view(web, "webView");
        // Opened from the forum row, this screen loads ServiceConfig.getHomeUrl().
        assertEquals(ServiceConfig.getHomeUrl(), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(ServiceConfig.getHomeUrl()); // the page opens, then a link
        shadowOf(page).pushEntryToHistory("http://m.gamesdk.example/forum/1.html");
        // With two history entries, the first back calls goBack once and keeps the screen open.
        // The second back leaves the screen.
        click(web, "iv_back");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        click(web, "iv_back");
        assertTrue(web.isFinishing());

        ZenvoNoPaySDK.getInstance().syvotorLogin(game, 10001); // a finish_one screen
        FullScreenWebActivity one = open(game, FullScreenWebActivity.class);
        // Close on this screen finishes only the screen itself, and the user centre beneath keeps
        // running.
        click(one, "iv_close");
        assertTrue(one.isFinishing());
        assertFalse(centre.isFinishing());

        // Opened from the user centre's forum row, the web screen's close also finishes the
        // centre.
        click(centre, "rl_sns");
        click(open(centre, FullScreenWebActivity.class), "iv_close");
        assertTrue(centre.isFinishing());
    }

    /** Calls a method the page can see on the screen's "sdk" bridge. */
    private static Object bridge(WebView page, String name, Object... args) throws Exception {
        // Finds the object registered under "sdk" and calls the first declared method with the
        // given name that carries @JavascriptInterface, just as a page could. A method without
        // that annotation is never called. setAccessible lets the method be called even when its
        // class is not public. A name with no match throws an AssertionError.
        Object sdk = shadowOf(page).getJavascriptInterface("sdk");
        for (Method method : sdk.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                // args go to invoke as an array. An exception thrown by the bridge method comes
                // out wrapped in InvocationTargetException and fails the test.
                return method.invoke(sdk, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }
}
