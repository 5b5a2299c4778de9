/*
 * Base class every job test extends. Before each test it resets the SDK's static singletons,
 * flags, cache directories and service settings, then takes the backend from ExampleHost. It gives
 * tests resource-name lookups for views, ids and strings, clicks that run queued work afterwards,
 * and waits with timeouts. The higher helpers build on each other: startGame waits for the
 * settings, loggedInGame starts the game and quick-registers a player, and centreEntry opens one
 * user-centre screen from a new centre.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zenvono.backend.StubBackend;
import com.zenvono.example.ExampleGameActivity;
import com.zenvono.example.ExampleHost;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.network.ImageLoader;
import com.zenvono.pay.util.FileCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: each test is a new process of the example game on a new device, against
 * the stand-in backend. Views are found by their resource names, as the SDK finds them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * Set again in newProcess before every test; subclasses use it to change what the backend
     * answers.
     */
    protected StubBackend backend;

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps static fields between tests; a new process would start them over.
        Constructor<ZenvoNoPaySDK> sdk = ZenvoNoPaySDK.class.getDeclaredConstructor();
        sdk.setAccessible(true);
        setStatic(ZenvoNoPaySDK.class, "instance", sdk.newInstance());
        ZenvoNoPaySDK.isInitOK = false;
        ZenvoNoPaySDK.isAdd = false;
        // These hold objects from the previous test; setting them to null leaves nothing of it
        // behind.
        setStatic(UserDao.class, "instance", null);
        setStatic(FloatBallManager.class, "instance", null);
        ImageLoader.instance = null;
        // Points the file cache back at directories under this test's external storage, in a
        // folder named by the sdk_dir string.
        FileCache.rootDir = new File(Environment.getExternalStorageDirectory(), string("sdk_dir"));
        FileCache.pictureDir = new File(FileCache.rootDir, "imageCache");
        FileCache.cacheDir = new File(FileCache.rootDir, "cache");
        // Activities from earlier tests would otherwise stay in the SDK's activity list.
        BaseActivity.sListActivitys.clear();
        // Service settings are cleared and enabled set false, so startGame's wait on isEnabled
        // passes only once this test's settings arrive.
        for (String setting : new String[] {"configJson", "serviceUrl", "servicePhone", "protocolUrl",
                "qqLoginUrl", "weiboLoginUrl", "homeUrl"}) {
            setStatic(ServiceConfig.class, setting, null);
        }
        setStatic(ServiceConfig.class, "enabled", false);
        backend = ExampleHost.backend();
    }

    /**
     * Sets a static field through reflection, reaching private ones too; the null receiver works
     * because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Searches the activity's whole decor view, so any view in the window is found.
     */
    protected static <T extends View> T view(Activity activity, String name) {
        return activity.getWindow().getDecorView().findViewById(id(activity, name));
    }

    protected static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(dialog.getContext(), name));
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelled name gives a null view and the
     * caller fails on it.
     */
    protected static int id(android.content.Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    protected static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    /**
     * performClick returns false when the view has no click listener, which fails the assert; idle
     * then runs what the click queued.
     */
    protected static void click(Activity activity, String name) {
        assertTrue(name + " clickable", view(activity, name).performClick());
        idle();
    }

    protected static void click(Dialog dialog, String name) {
        assertTrue(name + " clickable", view(dialog, name).performClick());
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The most recently created dialog, which may already be dismissed, so tests check isShowing
     * where it matters.
     */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String string(String name) {
        return ZenvoNoPaySDK.getString(name);
    }

    /**
     * The condition is always true, so idle can never time out.
     */
    protected static void idle() {
        ExampleHost.waitFor(() -> true);
    }

    /**
     * The message names what was awaited, so a timeout says which step hung.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, ExampleHost.waitFor(condition));
    }

    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        return ExampleHost.open(from, type);
    }

    /** The float ball's view in a window, or null when no ball is shown. */
    protected static View floatBall() {
        // The ball sits in its own window rather than an activity's, so every window root is
        // searched.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View ball = root.findViewById(id(root.getContext(), "iv_float_ball"));
            if (ball != null) {
                return ball;
            }
        }
        return null;
    }

    /** The user centre, started with the intent the float ball sends. */
    protected static UserCenterActivity userCentre(Activity game) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(game, UserCenterActivity.class)).setup().get();
    }

    /** Clicks the user centre's entry and starts the screen it asks for. */
    protected static <T extends Activity> T centreEntry(Activity game, String entry, Class<T> type) {
        UserCenterActivity centre = userCentre(game);
        while (shadowOf(game).getNextStartedActivity() != null) {
            // drop intents of earlier steps
        }
        click(centre, entry);
        return open(centre, type);
    }

    /** Starts the game with permissions granted; the SDK is initialised and has the backend's settings. */
    protected ExampleGameActivity startGame() {
        // ExampleHost.startGame with no argument is the start with permissions granted.
        ExampleGameActivity game = ExampleHost.startGame();
        waitFor("settings", ServiceConfig::isEnabled);
        return game;
    }

    /** Starts the game and logs a new player in through quick register; returns the game. */
    protected ExampleGameActivity loggedInGame() {
        ExampleGameActivity game = startGame();
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        // Clicks register only once the account name field has been filled.
        waitFor("random account", () -> text(register, "et_name").length() > 0);
        click(register, "btn_register");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        return game;
    }
}
