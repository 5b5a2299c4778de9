/*
 * Reads the server's JSON envelope of code, msg and data and routes it to the two abstract
 * methods. Code 0 passes data to onResult; any code not handled below passes msg to onResult.
 * Codes 101, 102 and 110 may show a blocking dialog and then call onFailure with a local message.
 * A response that fails to parse, or any exception raised while routing, ends in onFailure with
 * code 0.
 */
package com.zenvono.pay.network;

import android.app.Activity;
import android.content.Context;

import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.dialog.ForcedExitDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.util.ResourceUtils;

import org.json.JSONObject;

/**
 * 统一处理错误代码，请将此扩展回调用于自有Request对象
 */
public abstract class ResponseCallback implements
        HttpCallback<String> {

    public final String tag = getClass().getSimpleName();

    private Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public abstract void onFailure(int errorCode, String description);

    public abstract void onResult(int code, String description);

    @Override
    public void handleResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // All three keys are required for every code. A reply missing data, even an error
            // reply, throws and is reported as a parse failure.
            int code = jsonObject.getInt("code");
            String desc = jsonObject.getString("msg");
            String resultData = jsonObject.getString("data");

            switch (code) {
                case 0:
                    onResult(code, resultData);
                    break;
                case 101:
                    // Codes 101 and 102 use the SDK's game activity, not the context this callback
                    // was built with. The dialog is shown only while that activity is alive.
                    Activity pageActivity =ZenvoNoPaySDK.getInstance().getGameActivity();
                    int title = ResourceUtils.getStringId(pageActivity, "account_freeze");
                    ForcedExitDialog forcedExitDialog = new ForcedExitDialog(pageActivity, title);
                    if (pageActivity != null && !pageActivity.isFinishing()){
                        forcedExitDialog.show();
                    }
                    onFailure(code, ZenvoNoPaySDK.getString("af_account_frost"));
                    break;
                case 102:
                    // When the returned token differs from the cached one, no dialog is shown; the
                    // request still ends in onFailure.
                    if (!isTokenChanged(resultData)){
                        Activity gameActivity =ZenvoNoPaySDK.getInstance().getGameActivity();
                        int sessionTitle = ResourceUtils.getStringId(gameActivity, "session_time_out");
                        ForcedExitDialog dialog = new ForcedExitDialog(gameActivity, sessionTitle);
                        if (gameActivity != null && !gameActivity.isFinishing()){
                            dialog.show();
                        }
                    }
                    onFailure(code, ZenvoNoPaySDK.getString("af_session_out_data"));
                    break;
                case 110:
                    RealNameDialog realNameDialog = new RealNameDialog(context);
                    // Code 110 needs the stored context to be an Activity. Any other context
                    // throws here and ends in the catch below as a parse failure.
                    Activity activity = (Activity) context;
                    if (activity != null && !activity.isFinishing()){
                        realNameDialog.show();
                    }
                    onFailure(code, ZenvoNoPaySDK.getString("pay_fail_real_name_tip"));
                    break;
                default:
                    onResult(code, desc);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onFailure(0, ZenvoNoPaySDK.getString("af_json_error"));
        }
    }

    // True when the token returned by the server differs from the cached one
    private boolean isTokenChanged(String data) throws Exception {
        // A data field without _token, or missing cached user info, throws. handleResponse then
        // skips the 102 failure message and reports a parse failure instead.
        JSONObject jsonObject = new JSONObject(data);
        String resultToken = jsonObject.getString("_token");
        Logger.debug(tag,"code=102,返回的token："+"***");
        String cacheToken = ZenvoNoPaySDK.getInstance().getUserInfo().getToken();
        // A null cached token counts as changed.
        if (!resultToken.equals(cacheToken)){
            return true;
        }
        return false;
    }
}
