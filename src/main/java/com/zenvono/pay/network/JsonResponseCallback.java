/*
 * Parses each response as a JSON object and routes it to one of the abstract onSuccess or
 * onFailure, or to neither. For codes 101 and 102, the callback first compares data's _token with
 * the logged-in user's token; if they differ, no callback fires and no dialog shows. Code 110
 * shows the real-name guide dialog on the constructor's context before failing. Any parse or
 * lookup error, including a missing code, msg or data key, becomes onFailure with code 0.
 */
package com.zenvono.pay.network;

import android.app.Activity;
import android.content.Context;

import com.zenvono.core.http.ResponseCallback;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.dialog.MessageDialog;
import com.zenvono.pay.dialog.PayGuideDialog;
import com.zenvono.pay.util.ResUtil;

import org.json.JSONObject;

/**
 * 封装json返回的响应 {"code":1, "data":{}, "msg":""}
 * code处理101账号冻结,102token过期,110未实名,100服务器错误:已封装处理
 * code为1时把data作为onSuccess的result返回, 其他的code会直接把msg作为onSuccess的result返回
 */
public abstract class JsonResponseCallback implements ResponseCallback<String> {

	public final String tag = getClass().getSimpleName();
	/**
	 * Read only by showRealNameGuide, where it is cast to Activity. It must be an Activity
	 * whenever code 110 can arrive; otherwise the cast throws and the catch reports code 0.
	 */
	private Context context;




	public JsonResponseCallback(Context context) {
		this.context = context;
	}

	@Override
    public void onResponse(String responseContent) {
        try {
            JSONObject object = new JSONObject(responseContent);
            int code = object.getInt("code");
            String msg = object.getString("msg");
            // getString returns an object or array value as its JSON text, so for code 1 onSuccess
            // receives data in serialized form.
            String data = object.getString("data");

            if (code == 101) {
				// 账号冻结
                if (!isTokenChanged(data)) {
                    Activity activity = ZenvoNoPaySDK.getInstance().getGameActivity();
                    MessageDialog simpleMsgDialog = new MessageDialog(activity, ResUtil.getString(activity, "account_freeze"));
                    // The dialog is built even when no game activity exists but is shown only for
                    // a live one. onFailure is called either way.
                    if (activity != null && !activity.isFinishing()) {
                        simpleMsgDialog.show();
                    }
                    onFailure(code, ZenvoNoPaySDK.getString("af_account_frost"));

                }
			} else if (code == 102) {
				// token过期
                if (!isTokenChanged(data)) {
                    Activity activity = ZenvoNoPaySDK.getInstance().getGameActivity();
                    MessageDialog simpleMsgDialog = new MessageDialog(activity, ResUtil.getString(activity, "session_time_out"));
                    if (activity != null && !activity.isFinishing()) {
                        simpleMsgDialog.show();
                    }
                    onFailure(code, ZenvoNoPaySDK.getString("af_session_out_data"));

                }
			} else if (code == 110) {
				//未实名
				showRealNameGuide();
                onFailure(code, ZenvoNoPaySDK.getString("pay_fail_real_name_tip"));

			} else if (code == 100) {
				onFailure(code, ZenvoNoPaySDK.getString("af_net_server_error"));
			} else if (code == 1) {
                onSuccess(code, data);
			} else {
                // Any code not handled above, such as 0 or 2, goes to onSuccess with msg, so
                // implementations must check code.
                onSuccess(code, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(0, ZenvoNoPaySDK.getString("af_json_error"));
		}
	}

    private boolean isTokenChanged(String data) throws Exception {
        JSONObject object = new JSONObject(data);
        String token = object.getString("_token");
        Logger.debug(tag, "code=102,返回的token：***");
        // This throws when no user is logged in, which turns a 101 or 102 response into onFailure
        // with code 0.
        return !token.equals(ZenvoNoPaySDK.getInstance().getUserInfo().getToken());
    }

    /**
     * 未实名接入指南
     */
    private void showRealNameGuide(){
        PayGuideDialog dialog = new PayGuideDialog(context);
        Activity activity = (Activity) context;
        if(activity != null && !activity.isFinishing()){
            dialog.show();
        }
    }

	public abstract void onSuccess(int code, String result);

	@Override
	public abstract void onFailure(int code, String message);

}
