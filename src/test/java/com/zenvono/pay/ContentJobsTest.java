/*
 * Drives the user centre's pay record, gift and message screens end to end, each test logging a
 * fresh player in through loggedInGame and opening a screen with centreEntry. Each test waits for
 * the list's wrapped adapter to fill, then taps rows, buttons and dialogs and checks texts looked
 * up by resource name. Calling centreEntry a second time builds a new screen, so what it lists
 * shows what the backend kept, not what the first screen held. The private helpers at the end
 * unwrap XListView's adapter and shift row positions by one for its header.
 */
package com.zenvono.pay;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.MessageDetailsActivity;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.dialog.BindAccountDialog;
import com.zenvono.pay.dialog.GiftCodeDialog;
import com.zenvono.pay.dialog.RedPacketDialog;
import com.zenvono.pay.model.Msg;
import com.zenvono.pay.view.XListView;

import org.junit.Test;

import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay records, gifts, messages: the user centre's content screens. */
public class ContentJobsTest extends JobTest {

    /** Pay records: empty state first; paid orders then show newest first, ten a page. */
    @Test
    public void payRecordsPageByPage() {
        ExampleGameActivity game = loggedInGame();
        PayRecordActivity records = centreEntry(game, "rl_recharge_record", PayRecordActivity.class);
        View noData = view(records, "no_data");
        // With no orders yet the list has no rows and the no-data view shows instead, its text
        // being the af_empty format filled with the pay_record name.
        waitFor("empty state", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals(String.format(string("af_empty"), string("pay_record")), ((TextView) noData).getText().toString());

        // Eleven paid orders are one more than a page, so the second page must hold exactly one;
        // newest ends up holding the SDK order id of cp-11, the last one paid.
        String newest = null;
        for (int i = 1; i <= 11; i++) {
            newest = paidOrder(game, "cp-" + i, "钻石" + i);
        }
        game.pay("cp-unpaid", "月卡", "30"); // never paid: no record
        // onPayBegin fires for the unpaid order too, so twelve begins are expected; cp-unpaid
        // never goes through markPaid and must not appear among the records.
        waitFor("order", () -> game.callbacks.stream().filter(c -> c.startsWith("onPayBegin")).count() == 12);
        // A new screen is opened because the first one loaded before any order existed.
        records = centreEntry(game, "rl_recharge_record", PayRecordActivity.class);
        XListView list = view(records, "syvotor_syvotor_record_lv");
        // Eleven orders are paid but only ten rows arrive, so the first page is capped at ten.
        waitFor("first page", () -> rows(list).getCount() == 10);
        assertEquals(View.GONE, view(records, "empty_view").getVisibility());
        View row = rows(list).getView(0, null, list);
        assertEquals(string("af_order_id") + newest, rowText(row, "syvotor_record_anfannum"));
        assertEquals(string("af_pay2") + "钻石11", rowText(row, "syvotor_record_name"));
        // Every order in paidOrder is paid 6.00, shown with the currency string appended.
        assertEquals("6.00" + string("af_currency"), rowText(row, "syvotor_record_fee"));

        // The footer click asks for the next page; the one order left is appended, giving eleven
        // rows.
        list.getFooterView().performClick();
        waitFor("second page", () -> rows(list).getCount() == 11);
        // Row 10, the last, is cp-1, the oldest, which confirms newest-first order across the page
        // break.
        assertEquals(string("af_pay2") + "钻石1", rowText(rows(list).getView(10, null, list), "syvotor_record_name"));
        // Child 1 of the footer holds its hint text, which reads no-more once the backend has
        // nothing further to send.
        assertEquals(string("af_hint_no_more"), ((TextView) list.getFooterView().getChildAt(1)).getText().toString());
    }

    /** Gifts: claim → code dialog → copy; claimed gifts show their code; a phone gift asks to bind. */
    @Test
    public void giftsClaimCopyViewAndBind() {
        ExampleGameActivity game = loggedInGame();
        GameGiftBagActivity gifts = centreEntry(game, "rl_gift", GameGiftBagActivity.class);
        XListView list = view(gifts, "syvotor_list");
        // Three gifts are expected: row 0 is the unclaimed starter gift and row 1 is the phone
        // gift used at the end.
        waitFor("gifts", () -> rows(list).getCount() == 3);
        assertEquals("星辰物语", text(gifts, "tv_name"));
        View row = rows(list).getView(0, null, list);
        assertEquals("新手礼包", rowText(row, "tv_gift_title"));
        assertEquals(string("af_draw"), rowText(row, "btn_get"));

        row.findViewById(id(gifts, "btn_get")).performClick();
        waitFor("code dialog", () -> dialog() instanceof GiftCodeDialog && dialog().isShowing());
        Dialog codeDialog = dialog();
        assertEquals(string("af_gift_get_succ"), dialogText(codeDialog, "af_tv_alert_title"));
        // The code view shows the af_gift_code label followed by the code, so cutting off the
        // label's length leaves the bare code, expected to be 12 characters.
        String code = dialogText(codeDialog, "af_tv_gift_code").substring(string("af_gift_code").length());
        assertEquals(12, code.length());
        assertEquals(string("af_copy"), dialogText(codeDialog, "af_tv_cancel"));
        // On this dialog the af_tv_cancel view carries the copy label, so clicking it both copies
        // the code and closes the dialog.
        click(codeDialog, "af_tv_cancel");
        assertFalse(codeDialog.isShowing());
        assertEquals(code, clipboard(gifts));
        assertEquals(string("af_copy3"), toast());
        // The row's button changes to the view label in place, without the list being reloaded.
        assertEquals(string("af_view"), rowText(rows(list).getView(0, null, list), "btn_get"));

        // A new visit: the claimed gift shows its code from the backend.
        GameGiftBagActivity again = centreEntry(game, "rl_gift", GameGiftBagActivity.class);
        XListView list2 = view(again, "syvotor_list");
        waitFor("gifts again", () -> rows(list2).getCount() == 3);
        View claimed = rows(list2).getView(0, null, list2);
        assertEquals(string("af_view"), rowText(claimed, "btn_get"));
        claimed.findViewById(id(again, "btn_get")).performClick();
        idle();
        // The title differs from the claim dialog's af_gift_get_succ, so viewing a claimed gift is
        // told apart from a new claim, and the code shown must equal the one copied earlier.
        assertEquals(string("af_gift_dialog_title"), dialogText(dialog(), "af_tv_alert_title"));
        assertEquals(string("af_gift_code") + code, dialogText(dialog(), "af_tv_gift_code"));

        // The phone gift: a player without a phone is asked to bind one first.
        rows(list2).getView(1, null, list2).findViewById(id(again, "btn_get")).performClick();
        idle();
        // The player made by quick register has no phone bound, so the bind prompt shows instead
        // of a code.
        assertTrue(dialog() instanceof BindAccountDialog);
        click(dialog(), "af_tv_affirm");
        // Affirming the prompt starts the phone binding screen with the bind_phone string as its
        // title extra.
        assertEquals(string("bind_phone"), open(again, BoundPhoneActivity.class).getIntent().getStringExtra("title"));
    }

    /** Messages: each kind of message opens its screen; opening reports it read. */
    @Test
    public void messagesOpenEachKindAndReportRead() {
        ExampleGameActivity game = loggedInGame();
        MessageActivity messages = centreEntry(game, "rl_msg", MessageActivity.class);
        XListView list = view(messages, "syvotor_list");
        // Four messages are expected, in the order the next comment gives.
        waitFor("messages", () -> rows(list).getCount() == 4);
        // Newest first: red packet, full-screen link, content, link.
        tap(list, 3);
        // getNextStartedActivity takes the intent off the shadow's queue, so each later check sees
        // only the intent its own tap started.
        Intent link = shadowOf(messages).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://m.gamesdk.example/news/1.html", link.getStringExtra("url"));
        tap(list, 2);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // A content message passes its HTML in the html extra rather than an address.
        assertTrue(detail.getStringExtra("html").contains("<h3>欢迎</h3>"));
        tap(list, 1);
        assertEquals("http://m.gamesdk.example/event/1.html", shadowOf(messages).getNextStartedActivity().getStringExtra("url"));

        // The red packet opens a dialog instead of a screen.
        tap(list, 0);
        Dialog packet = dialog();
        assertTrue(packet instanceof RedPacketDialog);
        click(packet, "btn_send"); // no WeChat on this device
        assertEquals(string("af_not_find_wechart"), toast());
        // Once a package with that name is installed in the shadow package manager, the second
        // click starts an intent aimed at that package.
        shadowOf(messages.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        click(packet, "btn_send");
        Intent share = shadowOf(messages).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // The shared text is red_packet_send_msg formatted with the packet's number and its page
        // address.
        assertEquals(String.format(string("red_packet_send_msg"), "8866", "http://m.gamesdk.example/redpacket/8866.html"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Each poll builds a new message screen and waits for its four rows, so the outer wait
        // retries until the read reports from the four taps have reached the backend; isRead then
        // comes from the backend, not from the first screen.
        waitFor("read reported", () -> {
            MessageActivity again = centreEntry(game, "rl_msg", MessageActivity.class);
            XListView list2 = view(again, "syvotor_list");
            waitFor("messages again", () -> rows(list2).getCount() == 4);
            return IntStream.range(0, 4).allMatch(i -> ((Msg) rows(list2).getItem(i)).isRead());
        });
    }

    /** Message edit mode: long press selects, mark read sends the ids; select all and delete clears all. */
    @Test
    public void messagesEditModeMarkReadAndDeleteAll() {
        ExampleGameActivity game = loggedInGame();
        MessageActivity messages = centreEntry(game, "rl_msg", MessageActivity.class);
        XListView list = view(messages, "syvotor_list");
        waitFor("messages", () -> rows(list).getCount() == 4);
        // The long press enters edit mode and ticks row 0; the tap that follows ticks row 1
        // instead of opening it, giving the count of 2 in the title.
        longPress(list, 0);
        tap(list, 1);
        assertEquals(string("already_choice") + 2 + string("strip"), text(messages, "syvotor_title_tv"));
        assertEquals(View.VISIBLE, view(messages, "rl_operate").getVisibility());
        assertEquals(View.VISIBLE, rows(list).getView(0, null, list).findViewById(id(messages, "cb_select")).getVisibility());
        // Mark read sends the two ticked ids; when it finishes edit mode ends and the operate bar
        // hides.
        click(messages, "tv_mark_read");
        waitFor("marked read", () -> view(messages, "rl_operate").getVisibility() == View.GONE);
        assertTrue(((Msg) rows(list).getItem(0)).isRead() && ((Msg) rows(list).getItem(1)).isRead());
        // Row 2 was never ticked and stays unread, so only the selected ids were sent.
        assertFalse(((Msg) rows(list).getItem(2)).isRead());

        // Entering edit mode again, then check all, flips that button's label to select_none.
        longPress(list, 2);
        click(messages, "tv_check_all");
        assertEquals(string("select_none"), text(messages, "tv_check_all"));
        // Delete asks for confirmation in a dialog; affirming clears all four rows and brings back
        // the no-data view.
        click(messages, "tv_delete");
        click(dialog(), "af_tv_affirm");
        waitFor("deleted", () -> rows(list).getCount() == 0);
        assertEquals(View.VISIBLE, view(messages, "no_data").getVisibility());

        // A rebuilt screen is still empty, so the delete reached the backend.
        MessageActivity again = centreEntry(game, "rl_msg", MessageActivity.class);
        waitFor("empty after delete", () -> view(again, "no_data").getVisibility() == View.VISIBLE);
        assertEquals(0, rows(view(again, "syvotor_list")).getCount());
    }

    /**
     * Message selection rules: ticking each loaded one keeps an id list; after select all, unticking one makes
     * delete send only the ticked; back leaves edit mode.
     */
    @Test
    public void messageSelectionRules() {
        ExampleGameActivity game = loggedInGame();
        MessageActivity messages = centreEntry(game, "rl_msg", MessageActivity.class);
        XListView list = view(messages, "syvotor_list");
        waitFor("messages", () -> rows(list).getCount() == 4);
        longPress(list, 0);
        tap(list, 1);
        tap(list, 2);
        tap(list, 3); // every loaded message ticked one by one: still an id list, not delete-all
        // Ticking every row by hand leaves the button on check_all, so that state stays distinct
        // from select all.
        assertEquals(string("check_all"), text(messages, "tv_check_all"));
        click(messages, "tv_check_all");
        tap(list, 3); // untick the oldest
        // After select all, unticking one row drops the button back to check_all and the count to
        // 3.
        assertEquals(string("check_all"), text(messages, "tv_check_all"));
        assertEquals(string("already_choice") + 3 + string("strip"), text(messages, "syvotor_title_tv"));
        click(messages, "tv_delete");
        click(dialog(), "af_tv_affirm");
        // Only the three ticked messages are deleted, leaving one row.
        waitFor("deleted", () -> rows(list).getCount() == 1);
        // Back while in edit mode leaves edit mode and keeps the screen open instead of finishing
        // it.
        longPress(list, 0);
        messages.onBackPressed();
        idle();
        assertFalse(messages.isFinishing());
        assertEquals(View.GONE, view(messages, "rl_operate").getVisibility());

        MessageActivity again = centreEntry(game, "rl_msg", MessageActivity.class);
        XListView list2 = view(again, "syvotor_list");
        waitFor("kept on the backend", () -> rows(list2).getCount() == 1);
        // The message left is the one unticked before the delete.
        assertEquals("版本更新公告", ((Msg) rows(list2).getItem(0)).getTitle());
    }

    /** Pays an order through the SDK's pay flow; the backend gets the provider's notice. */
    private String paidOrder(ExampleGameActivity game, String cpOrder, String goods) {
        // Taking the count first makes the wait require a new callback after this pay call, so an
        // onPayBegin left over from an earlier order can not end it.
        int before = game.callbacks.size();
        game.pay(cpOrder, goods, "6.00");
        waitFor("order " + cpOrder, () -> game.callbacks.size() > before && game.last("onPayBegin") != null);
        // The callback text is onPayBegin: followed by the SDK's order id; cutting that prefix
        // leaves the id that markPaid needs and that the record row shows.
        String orderId = game.last("onPayBegin").substring("onPayBegin: ".length());
        backend.markPaid(orderId);
        return orderId;
    }

    /**
     * XListView wraps the data adapter in a HeaderViewListAdapter for its header and footer, so
     * counts and items are read from the wrapped adapter, which leaves those out.
     */
    private static BaseAdapter rows(AdapterView<?> list) {
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The position is the index plus one for the single header ahead of the data rows, while the
     * id passed is the data index; idle then runs the work the click queued.
     */
    private static void tap(XListView list, int index) {
        list.performItemClick(null, index + 1, index);
        idle();
    }

    /**
     * Calls the long-click listener directly with the same position offset as tap; no row view is
     * passed.
     */
    private static void longPress(XListView list, int index) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, index + 1, index);
        idle();
    }

    /**
     * The id is looked up in the row's own context because rows built by getView are not attached
     * to any window that view() could search.
     */
    private static String rowText(View row, String name) {
        return ((TextView) row.findViewById(id(row.getContext(), name))).getText().toString();
    }

    private static String dialogText(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /**
     * Reads the first item of the primary clip as text, so it fails if nothing has been copied
     * yet.
     */
    private static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Only packageName is set on the new PackageInfo.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }
}
