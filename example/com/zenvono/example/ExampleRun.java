/*
 * Plays one full session against the stub backend. Login opens RegisterActivity, whose name field
 * the SDK fills in, and the click on register must end in onLoginSuccess. Role data and a pay
 * follow; the pay screen opens after onPayBegin, and pressing back there gives onPayCancel. Logout
 * shows a dialog whose button leads to onLogout. Each waitFor keeps the next step from running
 * before the asynchronous reply it depends on.
 */
package com.zenvono.example;

import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the stand-in backend, printing each SDK callback:
 * init, the quick-register screen, register, role data, pay (then back), logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void play() {
        ExampleGameActivity game = ExampleHost.startGame();
        game.login();
        RegisterActivity register = ExampleHost.open(game, RegisterActivity.class);
        System.out.println("[game] SDK screen: " + register.getClass().getSimpleName());
        // The name field is filled asynchronously, so the test waits for non-empty text before
        // reading it or clicking register.
        android.widget.EditText name = register.findViewById(id(register, "et_name"));
        ExampleHost.waitFor(() -> name.getText().length() > 0);
        System.out.println("[game] quick register as " + name.getText());
        register.findViewById(id(register, "btn_register")).performClick();
        ExampleHost.waitFor(() -> game.last("onLoginSuccess") != null);
        game.enterGame("r1", "勇者", 10, "s1", "一区");
        game.pay("cp-1", "60钻石", "6.00");
        ExampleHost.waitFor(() -> game.last("onPayBegin") != null);
        // Opened only after onPayBegin, when the pay screen's start intent has been queued.
        GamePayActivity pay = ExampleHost.open(game, GamePayActivity.class);
        System.out.println("[game] SDK screen: " + pay.getClass().getSimpleName());
        // Back on the pay screen is what produces onPayCancel.
        pay.onBackPressed();
        ExampleHost.waitFor(() -> game.last("onPayCancel") != null);
        game.logout();
        // The logout confirmation is the most recently shown dialog. Its button id is resolved
        // through the game's resources, since the dialog belongs to that activity.
        android.app.Dialog logout = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        logout.findViewById(id(game, "af_btn_logout")).performClick();
        ExampleHost.waitFor(() -> game.last("onLogout") != null);
    }

    /**
     * Finds a view id by resource name in the activity's package; getIdentifier returns 0 when no
     * id has that name.
     */
    private static int id(android.app.Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
