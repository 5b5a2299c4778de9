/*
 * Shows the user's messages as a paged list, opens a message on tap according to its type, and
 * lets a long press start an edit mode for deleting or marking messages read. loadMessages appends
 * each fetched page to messages, the same list the adapter draws, and advances page only after a
 * non-empty reply. In edit mode the flag on each Msg marks it selected; buildSelectionTitle turns
 * those flags into selectedIds, selectedCount and the enabled state of the action buttons. Delete
 * and mark-read send either those ids or an all-messages switch, chosen by idListMode, then lower
 * the unread count on FloatBallManager and leave edit mode through toggleEditMode. Opening an
 * unread message reports it read, and handler retries that report until it succeeds.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.net.RequestParams;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.dialog.RedPacketDialog;
import com.zenvono.pay.model.Msg;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.gift.MessageAdapter;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {

    EmptyView emptyView;
    private XListView listView;
    private MessageAdapter adapter;
    /**
     * Same list instance handed to MessageAdapter in initViews, so adding, removing or re-flagging
     * entries here is what the adapter shows after notifyDataSetChanged.
     */
    private List<Msg> messages;
    /**
     * Set when a message is opened outside edit mode; reportMessageRead sends this message's id,
     * on delayed retries as well.
     */
    private Msg currentMessage;

    private TextView deleteButton;
    private TextView markReadButton;
    private RelativeLayout operateBar;

    private TextView selectAllButton;
    private TextView cancelButton;

    private LoadingDialog loadingDialog;

    //当前页数
    private int page = 1;
    //每页多少条
    private final int pageSize = 10;
    //当前选中的数量
    private int selectedCount;
    /**
     * Bracketed, comma-separated ids of the flagged messages, such as "[12,15]", or "[]" when none
     * are flagged; only buildSelectionTitle rebuilds it, and delete and mark-read send it while
     * idListMode is true.
     */
    private String selectedIds;

    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    /**
     * Message code 0xff is the retry signal for reportMessageRead: a failed report posts it with a
     * 500 ms delay, and a success or onDestroy removes it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0xff) {
                reportMessageRead();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getSyvotorTitle() {
        return ZenvoNoPaySDK.getString("af_msg_center");
    }

    @Override
    public View onCreateView() {
        // Layout and view ids are resolved by name at run time through ResourceUtils, not through
        // compiled resource constants.
        View view = getLayoutInflater().inflate(ResourceUtils.getLayoutId(this, "activity_msg"), null);
        initViews(view);
        // The first page is requested as soon as the view exists, with page still at 1.
        loadMessages();
        return view;
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(ResourceUtils.getViewId(this, "syvotor_list"));
        listView.setXListViewListener(this);
        emptyView = (EmptyView) view.findViewById(ResourceUtils.getViewId(this, "empty_view"));
        emptyView.setNetErrorListener(this);
        emptyView.setEmptyText(ZenvoNoPaySDK.getString("af_msg"));
        // The list shows emptyView in place of rows whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        // Only load-more paging is used; onRefresh is empty.
        listView.setPullRefreshEnable(false);

        emptyView.changeEmptyViewState(0);
        messages = new ArrayList<>();
        // The adapter gets this list instance, so later addAll, removals and flag changes on
        // messages reach it.
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);

        operateBar = (RelativeLayout) findViewByName(view, "rl_operate");
        markReadButton = (TextView) findViewByName(view, "tv_mark_read");
        deleteButton = (TextView) findViewByName(view, "tv_delete");

        // Select-all and cancel are title-bar views supplied by the base class; their clicks, like
        // the two action buttons, land in onMyClick, which tells them apart by reference.
        selectAllButton = getCheckAllText();
        cancelButton = getCancelText();

        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        markReadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // On Android, setOnClickListener makes a view clickable even with a null listener, so taps
        // on the bar are consumed instead of reaching the list beneath it.
        operateBar.setOnClickListener(null);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a touch outside cannot; cancelling it does not stop the
        // request it covers.
        loadingDialog.setCancelable(true);
    }

    @Override
    protected void onInitViews() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    protected void loadMessages() {
        // Asks for the page numbered by page with pageSize rows; because page is only advanced
        // after a non-empty reply, a failed load is retried for the same page by onLoadMore or
        // onNetErrorClick.
        ApiRequests.sendMessagesV4(RequestBuilder.create(RequestClient.requestInterceptor)
                .put("page", String.valueOf(page))
                .put("count", String.valueOf(pageSize))
                .build(), null, new ResponseCallback(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int code, String data) {
                // The footer's loading state is ended first, whatever the code.
                listView.stopLoadMore();
                Logger.info(tag, "消息列表：" + data);
                try {
                    if (code == 0) {
                        // A null or empty parsed list is handled the same way as an empty page.
                        List<Msg> loaded = Msg.parseList(code, data);
                        if (loaded != null && loaded.size() > 0) {
                            emptyView.changeEmptyViewState(2);
                            messages.addAll(loaded);
                            adapter.notifyDataSetChanged();
                            // After a full first page of 10 rows, page becomes 2 and the next
                            // load-more asks for page 2.
                            page++;
                            // A short page, such as 7 of 10, is taken as the last one: load-more
                            // is switched off and the footer set to state 4, so no further request
                            // is made.
                            if (loaded.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        } else {
                            // An empty reply on page 1 changes only the empty view; on later pages
                            // it ends paging and keeps the rows already loaded.
                            if (page == 1) {
                                emptyView.changeEmptyViewState(3);
                            } else {
                                emptyView.changeEmptyViewState(2);
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        }
                    } else {
                        // A non-zero code leaves page unchanged, so the next attempt asks for the
                        // same page.
                        if (page == 1) {
                            emptyView.changeEmptyViewState(3);
                        } else {
                            listView.getFooterView().setState(3);
                        }
                    }
                } catch (Exception e) {
                    // Parsing or view errors are only printed; the list keeps its earlier contents
                    // and page is not advanced unless addAll already ran.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String data) {
                Logger.error(tag, "s----没有消息数据");
                // On the first page, a different empty-view state is chosen when no network is
                // available, which is the view whose tap handler onNetErrorClick reloads.
                if (page == 1) {
                    if (CommonUtils.isNetworkAvailable(MessageActivity.this)) {
                        emptyView.changeEmptyViewState(3);
                    } else {
                        emptyView.changeEmptyViewState(1);
                    }
                } else {
                    listView.getFooterView().setState(3);
                }
            }
        });
    }


    /**
     * True means "not everything is selected": the button offers select-all, and delete and
     * mark-read send the selected ids. It turns false only after select-all is tapped. While
     * false, delete and mark-read send delete_all / read_all, which covers all of the user's
     * messages, not just the loaded pages.
     */
    private boolean idListMode = true;

    @Override
    protected void onMyClick(View v) {
        if (v == selectAllButton) {
            // Sets every loaded message to the current idListMode value, then flips it, so the
            // same button alternates between selecting all and selecting none.
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setFlag(idListMode);
            }
            idListMode = !idListMode;
            selectAllButton.setText(idListMode ? getString("check_all") : getString("select_none"));
            adapter.notifyDataSetChanged();
            // setEditBarVisible calls buildSelectionTitle, which refreshes selectedIds,
            // selectedCount and both button states for the new flags.
            setEditBarVisible(adapter.isEditMode());
        } else if (v == deleteButton) {
            // Deleting waits for confirmation; cancelling only closes the dialog and leaves the
            // selection as it is.
            final ConfirmDialog dialog = new ConfirmDialog(this, getString("del_msg_hint_title"), null, getString("af_delete"));
            dialog.setMessage(getString("del_msg_hint_content"));
            dialog.setListener(new ConfirmListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    deleteMessages();
                }
            }).show();
        } else if (v == markReadButton) {
            // Mark-read runs at once, with no confirmation step.
            markAsRead();
        } else if (v == cancelButton) {
            toggleEditMode();
        }
    }

    /**
     * Leaves edit mode with a clean selection: every flag is cleared, idListMode goes back to
     * true and selectedCount to 0, so the next delete or mark-read sends only explicitly chosen
     * ids. It also turns load-more back on, which the long press switched off.
     */
    private void toggleEditMode() {
        listView.setPullLoadEnable(true);
        adapter.setEditMode(!adapter.isEditMode());
        setEditBarVisible(adapter.isEditMode());
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).setFlag(false);
        }
        idListMode = true;
        adapter.notifyDataSetChanged();
        selectedCount = 0;
        enableDeleteButton();
        enableMarkReadButton();
    }

    /**
     * 删除所有或者选中的消息
     */
    private void deleteMessages() {
        Logger.info("MessageActivity", "删除消息");
        // Delete and mark-read build their parameters the same way, differing only in the
        // all-messages key.
        RequestBuilder.ParamsBuilder params = new RequestBuilder.ParamsBuilder(RequestClient.requestInterceptor);
        // idListMode true sends the ids collected by buildSelectionTitle, e.g. "[12,15]". False
        // sends the delete-all switch instead.
        if (idListMode) {
            params.put("id_list", selectedIds);
        } else {
            params.put("delete_all", "1");
        }

        ApiRequests.sendMessages(
                params.build(), null, new ResponseCallback(this) {
                    @Override
                    public void onStart() {
                        if (activityIsAvailable()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onResult(int code, String data) {
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        if (code == 0) {
                            // Deleted rows are removed through the iterator so they can be dropped
                            // during the walk without a ConcurrentModificationException, and
                            // unread ones among them are counted to lower the badge.
                            if (idListMode) {
                                int unreadCount = 0;
                                Iterator<Msg> iterator = messages.iterator();
                                while (iterator.hasNext()) {
                                    Msg msg = iterator.next();
                                    if (msg.isFlag()) {
                                        iterator.remove();
                                        if (!msg.isRead()) {
                                            unreadCount++;
                                        }
                                    }
                                }
                                if (messages.isEmpty()) {
                                    emptyView.changeEmptyViewState(3);
                                }
                                Logger.info(tag, "删除完成之后的集合" + messages.toString());
                                // The badge count is lowered only when it is at least the number
                                // of unread rows removed, so it never goes negative: 3 with 2
                                // removed becomes 1, but 1 with 2 removed stays 1.
                                if (FloatBallManager.getInstance().getMessageCount() >= unreadCount) {
                                    FloatBallManager.getInstance().setMessageCount(FloatBallManager.getInstance().getMessageCount() - unreadCount);
                                }
                            } else {
                                // In delete-all mode the whole local list and the badge count are
                                // cleared, whichever pages were loaded.
                                messages.removeAll(messages);
                                emptyView.changeEmptyViewState(3);
                                FloatBallManager.getInstance().setMessageCount(0);
                            }
                            FloatBallManager.getInstance().updateBadge();
                            // toggleEditMode flips the mode, so this depends on edit mode being
                            // on, which holds because the delete bar is only visible while
                            // editing.
                            toggleEditMode();
                        } else {
                            // On a non-zero code the server text is shown, and edit mode and the
                            // selection stay as they were.
                            showShortToast(data);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String data) {
                        // Here only the dialog is closed; the selection and edit mode are kept.
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 标记所选消息为已读
     */
    private void markAsRead() {

        Logger.info("MessageActivity", "标记消息已读");
        RequestBuilder.ParamsBuilder params = new RequestBuilder.ParamsBuilder(RequestClient.requestInterceptor);

        // Same choice as in deleteMessages: the collected id list, or read_all while idListMode is
        // false.
        if (idListMode) {
            params.put("id_list", selectedIds);
        } else {
            params.put("read_all", "1");
        }

        ApiRequests.readMessage(
                params.build(), null, new ResponseCallback(this) {
                    @Override
                    public void onStart() {
                        if (activityIsAvailable()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onResult(int code, String data) {
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        if (code == 0) {
                            // Unread selected rows are counted before the next loop marks them
                            // read; reversing the two loops would always count 0.
                            int unreadCount = 0;
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).isFlag() && !messages.get(i).isRead()) {
                                    unreadCount++;
                                }
                            }
                            // Only flagged rows are marked read locally; in read-all mode those
                            // are the loaded rows that select-all flagged.
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).isFlag()) {
                                    messages.get(i).setRead(true);
                                }
                            }
                            if (idListMode) {
                                if (FloatBallManager.getInstance().getMessageCount() >= unreadCount) {
                                    FloatBallManager.getInstance().setMessageCount(FloatBallManager.getInstance().getMessageCount() - unreadCount);
                                }
                            } else {
                                // Read-all sets the badge count straight to 0 instead of
                                // subtracting.
                                FloatBallManager.getInstance().setMessageCount(0);
                            }
                            FloatBallManager.getInstance().updateBadge();
                            toggleEditMode();
                        } else {
                            showShortToast(data);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String data) {
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Left empty; pull-to-refresh is switched off in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Resets the empty view state before requesting the next page, as onNetErrorClick does.
        emptyView.changeEmptyViewState(0);
        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isEditMode()) {
            // List positions are shifted by one against messages, so every lookup here uses
            // position - 1.
            Logger.info("MessageActivity", "选中的位置消息的已读情况" + messages.get(position - 1).isRead());
            messages.get(position - 1).setFlag(!messages.get(position - 1).isFlag());
            // The flag must be toggled before buildSelectionTitle runs, because that call
            // refreshes selectedCount and selectedIds from the flags.
            setTitleText(adapter.isEditMode() ? buildSelectionTitle() : getString("af_msg_center"));
            adapter.setData(messages);
            // After select-all, any tap reverts to id-list mode. Messages picked one by one stay
            // an id list, even when they are all the loaded ones: pages not loaded are not in it.
            if (!idListMode) {
                idListMode = !idListMode;
                selectAllButton.setText(idListMode ? getString("check_all") : getString("select_none"));
            }
        } else {
            //不在编辑状态需要跳转状态
            currentMessage = messages.get(position - 1);
            //如果是 未读 的消息则 更新未读消息标识
            if (!currentMessage.isRead()) {
                // Opening an unread message lowers the badge by one, only while the count is above
                // 0, then reports the message to the server.
                int msgTotalCount = FloatBallManager.getInstance().getMessageCount();
                if (msgTotalCount > 0) {
                    FloatBallManager.getInstance().setMessageCount(msgTotalCount - 1);
                    FloatBallManager.getInstance().updateBadge();
                }
                reportMessageRead();
            }
            // Marked read locally whether or not the report succeeds; reportMessageRead retries on
            // its own.
            currentMessage.setRead(true);
            messages.set(position - 1, currentMessage);
            //1 链接类型消息    需要跳转到内部浏览器 WebActivity
            if (currentMessage.getType() == 1) {
                Intent linkIntent = new Intent(this, FullScreenWebActivity.class);
                linkIntent.putExtra("url", currentMessage.getUrl());
                linkIntent.putExtra("title", currentMessage.getTitle());
                startActivity(linkIntent);
            } else if (currentMessage.getType() == 2) {//2 内容类型消息   需要跳转到消息详情  MessageDetailsActivity
                Intent detailsIntent = new Intent(this, MessageDetailsActivity.class);
                detailsIntent.putExtra("html", currentMessage.getContent());
                detailsIntent.putExtra("content_title", currentMessage.getTitle());
                startActivity(detailsIntent);
            } else if (currentMessage.getType() == 3) {//3 全屏链接        需要跳转到全屏H5  FullScreenWebActivity
                Intent fullLinkIntent = new Intent(this, FullScreenWebActivity.class);
                fullLinkIntent.putExtra("url", currentMessage.getUrl());
                fullLinkIntent.putExtra("title", currentMessage.getTitle());
                startActivity(fullLinkIntent);
            } else if (currentMessage.getType() == 4) {//4 红包类型消息
                Msg.RedPacket redPacket = currentMessage.getRedEnvelope();
                if (redPacket != null) {//显示红包分享弹窗
                    // The format string receives the lucky number first and the activity URL
                    // second.
                    String topShareText = String.format(getString("red_packet_send_msg"), redPacket.getLuckyNum(), redPacket.getActivityUrl());
                    new RedPacketDialog(this).setShareText(topShareText).display();
                } else {//服务器没有返回红包号码以及链接
                    ToastUtils.show(this, getString("red_packet_error"));
                }
            }
            // The row redraw for the new read state is posted 500 ms later on the list's own
            // queue.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    /**
     * Reports currentMessage as read. Any failure, including a non-zero code or an unparsable
     * body, retries after 500 ms through the handler. This repeats until a success or onDestroy; a
     * failure that arrives after onDestroy queues no retry. A retry reports whatever currentMessage
     * is at that moment.
     */
    public void reportMessageRead() {
        if (currentMessage != null) {
            // Only message_id varies between calls; type is always "message".
            RequestParams request = RequestBuilder.create(RequestClient.requestInterceptor)
                    .put("message_id", currentMessage.getId())
                    .put("type", "message")
                    .build();
            RequestClient.ToastRequestOptions options = new RequestClient.ToastRequestOptions();
            // Error toasts are turned off because failed reports are retried in the background.
            options.setShowError(false);
            ApiRequests.readMessageV4(request, options, new HttpCallback<String>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int code, String data) {
                    Logger.info("MessageActivity", "上传服务器通知该消息已读失败,进行轮询处理");
                    if (!isDestroyed())
                        handler.sendEmptyMessageDelayed(0xff, 500);
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        int serviceCode = new JSONObject(data).getInt("code");
                        Logger.info("MessageActivity", "上传服务器通知该消息已读成功");
                        if (serviceCode == 0) {
                            // Removing pending 0xff messages on success stops an already queued
                            // retry from sending the same report again.
                            handler.removeMessages(0xff);
                        } else {
                            // A non-zero server code is routed through onFailure so that it
                            // schedules a retry.
                            onFailure(0, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(0, "");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0xff);
    }

    @Override
    public void onNetErrorClick(View v) {
        // Retries the same page number, since page only advances after a non-empty result.
        emptyView.changeEmptyViewState(0);
        loadMessages();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a long press outside edit mode starts editing; inside edit mode it returns false
        // and leaves the press unconsumed.
        if (!adapter.isEditMode()) {
            Logger.info(getTag(), "进入编辑状态");
            adapter.setEditMode(!adapter.isEditMode());
            // The pressed row becomes the first selection, and mark-read is enabled only if that
            // row is unread.
            messages.get(position - 1).setFlag(true);
            if (!messages.get(position - 1).isRead()) {
                enableMarkReadButton();
            } else {
                disableButton(markReadButton);
            }

            selectAllButton.setText(idListMode ? getString("check_all") : getString("select_none"));

            adapter.notifyDataSetChanged();
            // Load-more stays off while editing; toggleEditMode turns it back on.
            listView.setPullLoadEnable(false);
            // setEditBarVisible also runs buildSelectionTitle, which sets selectedIds and the
            // delete button for the single flagged row.
            setEditBarVisible(adapter.isEditMode());
            return true;
        } else {
            return false;
        }
    }

    private void setEditBarVisible(boolean isVisible) {
        // Back and close are hidden while editing, so edit mode is left through cancel, the system
        // back key, or a finished delete or mark-read.
        getBackButton().setVisibility(isVisible ? View.GONE : View.VISIBLE);
        getCloseButton().setVisibility(isVisible ? View.GONE : View.VISIBLE);
        selectAllButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        operateBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setTitleText(isVisible ? buildSelectionTitle() : getString("af_msg_center"));
    }

    /**
     * Walks messages once to collect flagged ids and count flagged and flagged-unread rows, then
     * stores selectedIds and selectedCount and sets both action buttons, so every flag change must
     * be followed by a call here. For example, flagged ids 12 (unread) and 15 (read) give
     * "[12,15]", a count of 2, and both buttons enabled.
     */
    private String buildSelectionTitle() {
        StringBuilder ids = new StringBuilder();
        int msgCount = 0;
        int unreadCount = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).isFlag()) {
                msgCount++;
                ids.append(messages.get(i).getId()).append(",");
                if (!messages.get(i).isRead()) {
                    unreadCount++;
                }
            }
        }
        // Drops the trailing comma; with nothing flagged the builder is empty and selectedIds
        // becomes "[]".
        if (ids.length() > 1) {
            ids.delete(ids.length() - 1, ids.length());
        }
        selectedIds = "[" + ids.toString() + "]";
        selectedCount = msgCount;

        //根据选中个数和已读未读
        //是否改变选中    删除按钮状态
        if (selectedCount == 0) {
            // With nothing selected, delete is disabled, so a tap cannot send an empty id list.
            disableButton(deleteButton);
        } else {
            enableDeleteButton();
        }
        //是否改变选中    标记已读按钮状态
        Logger.info("MessageActivity", "需要使用标记未读的消息数量" + unreadCount);
        // Mark-read stays disabled unless at least one selected message is still unread.
        if (unreadCount == 0) {
            disableButton(markReadButton);
        } else {
            enableMarkReadButton();
        }
        // The title shows the selected count between two resource strings.
        return getString("already_choice") + msgCount + getString("strip");
    }

    /**
     * Clearing clickable stops the click listener from firing; the grey text is the only visible
     * sign.
     */
    private void disableButton(TextView button) {
        button.setClickable(false);
        button.setTextColor(ResourceUtils.getColor(this, "af_c999999"));
    }

    private void enableDeleteButton() {
        deleteButton.setClickable(true);
        deleteButton.setTextColor(ResourceUtils.getColor(this, "af_cff3600"));
    }

    private void enableMarkReadButton() {
        markReadButton.setClickable(true);
        markReadButton.setTextColor(ResourceUtils.getColor(this, "af_c33333"));
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode and clears the selection instead of closing the
        // screen.
        if (adapter.isEditMode()) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }
}
