/*
 * Shows the user's payment records as a paged list that grows by one page each time the user loads
 * more. loadRecords requests the page in pageIndex with pageSize entries, parses the "list" array
 * into PayRecord objects and appends them to the shared records list behind the adapter. pageIndex
 * advances only after a non-empty page. A short or empty page turns off load-more. Errors show an
 * empty-view state on the first page and a footer state on later ones. onInitViews must create
 * records and the adapter before any loadRecords result arrives.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.adapter.PayRecordAdapter;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.model.PayRecord;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity implements EmptyView.NetErrorClickListener {
    private EmptyView emptyView;
    XListView listView;
    private List<PayRecord> records;
    private PayRecordAdapter adapter;
    private ConfirmDialog dialog;
    private LoadingDialog loadingView;
    /**
     * Number of the next page to request, starting at 1; "page 1" checks below tell whether
     * anything has been shown yet.
     */
    int pageIndex = 1;
    /**
     * Sent as "count" and also used as the end-of-data threshold.
     */
    int pageSize = 10;
    public final String apiPath = "order/pay/v3.0";
    private UserInfo userInfo;

    public PayRecordActivity() {
        userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
    }

    @Override
    public String getSyvotorTitle() {
        return ZenvoNoPaySDK.getString("syvotor_pay_record");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_pay_record");
        listView = (XListView) findViewByName(view, "syvotor_syvotor_record_lv");
        emptyView = (EmptyView) findViewByName(view, "empty_view");
        emptyView.setEmptyText(getString("pay_record"));
        listView.setEmptyView(emptyView);
        listView.setPullRefreshEnable(false);
        dialog = new ConfirmDialog(this, null, null, ZenvoNoPaySDK.getString("af_delete_tip"));
        loadingView = new LoadingDialog(this);
        loadingView.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        return view;
    }

    @Override
    protected void onInitData() {
        emptyView.changeEmptyViewState(0);
        loadRecords();
    }

    protected void loadRecords() {
        // Sends page and count through the shared request interceptor; each call fetches exactly
        // one page.
        ApiRequests.consume(RequestBuilder.create(RequestClient.requestInterceptor).put("page", String.valueOf(pageIndex)).put("count", String.valueOf(pageSize)).build(), null, new ResponseCallback(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int code, String response) {
                // Ends the footer's loading indicator on every outcome, including the error paths
                // below.
                listView.stopLoadMore();
                Logger.debug(tag, "response：" + response);
                try {
                    if (code == 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray list = jsonObject.getJSONArray("list");
                        jsonObject.getInt("count");
                        if (list != null && list.length() > 0) {
                            int length = list.length();
                            for (int j = 0; j < length; j++) {
                                PayRecord payRecord = PayRecord.fromJson(list.getJSONObject(j));
                                if (payRecord != null)
                                    records.add(payRecord);
                            }
                            emptyView.changeEmptyViewState(2);
                            adapter.notifyDataSetChanged();
                            pageIndex++;
                            // 返回条数不足一页，说明已无更多数据
                            if (list.length() < pageSize) {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        } else {
                            // An empty first page shows empty-view state 3, while an empty later
                            // page just ends paging.
                            if (pageIndex == 1) {
                                emptyView.changeEmptyViewState(3);
                            } else {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        }
                    } else {
                        // A non-zero code leaves pageIndex unchanged, so the same page is
                        // requested again on retry.
                        if (pageIndex == 1) {
                            emptyView.changeEmptyViewState(1);
                        } else {
                            listView.getFooterView().setState(3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are routed through onFailure with code 0 so they get the same
                    // display handling as request failures.
                    onFailure(0, response);
                }
            }

            @Override
            public void onFailure(int code, String response) {
                listView.stopLoadMore();
                // On the first page, state 3 is shown when the network is available and state 1
                // when it is not; later pages only change the footer.
                if (pageIndex == 1) {
                    if (CommonUtils.isNetworkAvailable(PayRecordActivity.this)) {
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

    @Override
    protected void onInitViews() {
        emptyView.setNetErrorListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                emptyView.changeEmptyViewState(0);
                loadRecords();
            }
        });
        // The adapter and records share this list, so appending in loadRecords followed by
        // notifyDataSetChanged is enough to refresh the rows.
        records = new ArrayList<PayRecord>();
        adapter = new PayRecordAdapter(this, records,0);
        emptyView.changeEmptyViewState(0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onNetErrorClick(View v) {
        // Only a click on the "no_net" view triggers a reload; it resets the empty view to state 0
        // and requests the current pageIndex again.
        if (emptyView.findViewById(ResourceUtils.getViewId(this, "no_net")) == v) {
            emptyView.changeEmptyViewState(0);
            loadRecords();
        }
    }
}
