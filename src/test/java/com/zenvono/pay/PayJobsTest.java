/*
 * Checks the pay flow from the game's pay call through GamePayActivity. The SDK creates an order,
 * reports its id in onPayBegin, and opens the pay screen, which calls Alipay's PayTask or the
 * ipaynow WechatPayPlugin. Before each pay click the tests set the next result code on those
 * classes. They then check which callback the game hears, with which order id, and which dialog
 * the screen shows. Callbacks are cleared before every step so that last() reflects only that
 * step.
 */
package com.zenvono.pay;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.dialog.PayCancelDialog;
import com.zenvono.pay.dialog.PayFailedDialog;
import com.zenvono.pay.dialog.PaySuccessDialog;
import com.zenvono.pay.dialog.PayTypePopup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay, pay in landscape, and how GamePayActivity reads the Alipay and ipaynow result codes. */
public class PayJobsTest extends JobTest {

    /** The game asks to pay; the SDK creates the order and opens its pay screen. */
    private static GamePayActivity payScreen(ExampleGameActivity game, String amount) {
        // Clearing the callbacks first makes sure the onPayBegin waited for belongs to this order
        // and not to an earlier one.
        game.callbacks.clear();
        game.pay("cp-" + amount, "60钻石", amount);
        waitFor("order", () -> game.last("onPayBegin") != null);
        // An order id is "ZY" followed by digits. orderId strips the "onPayBegin: " prefix so the
        // id can be matched against later callbacks.
        assertTrue(game.last("onPayBegin").matches("onPayBegin: ZY\\d+"));
        return open(game, GamePayActivity.class);
    }

    private static String orderId(ExampleGameActivity game) {
        return game.last("onPayBegin").substring("onPayBegin: ".length());
    }

    /** Does what the player does and waits for the game to hear the callback; returns the newest dialog. */
    private static Dialog after(ExampleGameActivity game, Runnable action, String callback) {
        game.callbacks.clear();
        action.run();
        // The callback is waited for by name, and the newest dialog is returned whether or not the
        // action opened one.
        waitFor(callback, () -> game.last(callback) != null);
        return dialog();
    }

    @Test
    public void payWithAlipayAndWechat() {
        ExampleGameActivity game = loggedInGame();
        // An amount of "0" fails at once with onPayFailure and a toast, and no pay screen is
        // started.
        after(game, () -> game.pay("cp-0", "60钻石", "0"), "onPayFailure");
        assertEquals("支付金额不正确", toast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Alipay, unpaid: the cancel dialog; "continue" pays again, now paid; OK closes the screen.
        GamePayActivity alipay = payScreen(game, "6.00");
        String order = orderId(game);
        assertEquals("60钻石", text(alipay, "tv_goods_name"));
        assertEquals("6.00元", text(alipay, "tv_amount"));
        assertEquals("需支付：6.00元", text(alipay, "tv_pay_amount"));
        // With no result status set, Alipay counts as unpaid: onPayFailure and the cancel dialog.
        // Setting 9000 before "continue" makes the retry succeed.
        Dialog cancel = after(game, () -> click(alipay, "bt_pay"), "onPayFailure");
        assertTrue(cancel instanceof PayCancelDialog && cancel.isShowing());
        assertEquals("onPayFailure: " + order, game.last("onPayFailure"));
        PayTask.setNextResultStatus("9000");
        Dialog success = after(game, () -> click(cancel, "af_tv_affirm"), "onPaySuccess");
        assertTrue(success instanceof PaySuccessDialog && success.isShowing());
        assertEquals("onPaySuccess: " + order, game.last("onPaySuccess"));
        click(success, "af_tv_affirm");
        assertTrue(alipay.isFinishing());

        // WeChat, unpaid then paid.
        GamePayActivity wechat = payScreen(game, "12.50");
        String order2 = orderId(game);
        // iv_wx switches the pay type to WeChat through ipaynow.
        click(wechat, "iv_wx");
        Dialog cancel2 = after(game, () -> click(wechat, "bt_pay"), "onPayFailure");
        assertTrue(cancel2 instanceof PayCancelDialog && cancel2.isShowing());
        assertEquals("onPayFailure: " + order2, game.last("onPayFailure"));
        // Cancelling only closes the dialog. The pay screen stays open for another try, which code
        // 00 turns into a success.
        click(cancel2, "af_tv_cancel");
        assertFalse(cancel2.isShowing());
        WechatPayPlugin.setNextRespCode("00");
        Dialog success2 = after(game, () -> click(wechat, "bt_pay"), "onPaySuccess");
        assertTrue(success2 instanceof PaySuccessDialog && success2.isShowing());
        assertEquals("onPaySuccess: " + order2, game.last("onPaySuccess"));

        // Back leaves the pay screen: the game hears of the cancel.
        GamePayActivity back = payScreen(game, "3.00");
        // Back finishes the screen, and the game hears onPayCancel rather than onPayFailure.
        after(game, back::onBackPressed, "onPayCancel");
        assertTrue(back.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void payInLandscapeChoosesTypeInPopup() {
        ExampleGameActivity game = loggedInGame();
        GamePayActivity pay = payScreen(game, "6.00");
        String order = orderId(game);
        // In landscape the pay button does not pay directly. It opens PayTypePopup, where the type
        // is chosen.
        click(pay, "bt_pay");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof PayTypePopup && popup.isShowing());
        View panel = popup.getContentView();
        assertEquals("需支付：6.00元", ((TextView) in(panel, "tv_pay_amount")).getText().toString());
        // Only WeChat answers paid: success shows the chosen type paid.
        WechatPayPlugin.setNextRespCode("00");
        // The popup's views are not part of the activity's layout, so they are found through in()
        // on the popup's content.
        assertTrue(in(panel, "iv_wx").performClick());
        Dialog success = after(game, () -> in(panel, "bt_pay").performClick(), "onPaySuccess");
        assertTrue(success instanceof PaySuccessDialog && success.isShowing());
        assertEquals("onPaySuccess: " + order, game.last("onPaySuccess"));
    }

    @Test
    public void payResultCodes() {
        ExampleGameActivity game = loggedInGame();
        GamePayActivity pay = payScreen(game, "6.00");
        String order = orderId(game);
        // Alipay 8000: still being confirmed; a toast, no dialog.
        PayTask.setNextResultStatus("8000");
        after(game, () -> click(pay, "bt_pay"), "onPayUnderway");
        assertEquals("onPayUnderway: " + order, game.last("onPayUnderway"));
        assertEquals(string("af_pay_result"), toast());
        // The 8000 status shows only a toast, so the newest dialog is not showing.
        assertFalse(dialog().isShowing());
        assertNull(game.last("onPayFailure"));
        // ipaynow 01 (failed) and 03 (unknown): the failed dialog with the plug-in's message.
        click(pay, "iv_wx");
        // Both codes give the same failed dialog. Each pass closes the dialog so that the next
        // code starts from the pay screen alone.
        for (String code : new String[]{"01", "03"}) {
            WechatPayPlugin.setNextRespCode(code);
            Dialog failed = after(game, () -> click(pay, "bt_pay"), "onPayFailure");
            assertTrue(code, failed instanceof PayFailedDialog && failed.isShowing());
            assertEquals("failed", ((TextView) view(failed, "af_tv_alert_msg")).getText().toString());
            assertNull(game.last("onPaySuccess"));
            click(failed, "af_tv_affirm");
            assertFalse(failed.isShowing());
        }
    }

    /**
     * Looks a view up by resource name in any view tree, such as a popup's content that no
     * activity holds.
     */
    private static View in(View root, String name) {
        return root.findViewById(id(root.getContext(), name));
    }
}
