/*
 * Confirms a logout and, while open, asks the server for an exit promotion. The constructor
 * inflates and binds the layout; onCreate attaches it and starts the request. A successful reply
 * either leads to onLogoutFallback or loads a banner image. Tapping the banner opens a redirect
 * URL, either in the external browser or in FullScreenWebActivity. The logout button cancels the
 * dialog and calls gameLogout; the cancel button only cancels.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.network.ImageLoader;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutDialog extends BaseDialog implements View.OnClickListener {

    private View rootView;
    private Context context;
    Button cancelButton,logoutButton;
    ImageView afficheView;

    public LogoutDialog(Context context) {
        super(context);
        this.context = context;
        rootView = ResourceUtils.inflateLayout(this.context, "dialog_logout");
        initViews(rootView);
    }

    /**
     * The shared TitleView hides its back icon here, so the cancel and logout buttons are the only
     * controls in the dialog.
     */
    private void initViews(View view) {
        afficheView = (ImageView) view.findViewById(ResourceUtils.getViewId(context,"af_iv_affiche"));
        cancelButton = (Button) view.findViewById(ResourceUtils.getViewId(context,"af_btn_cancel"));
        logoutButton = (Button) view.findViewById(ResourceUtils.getViewId(context,"af_btn_logout"));
        TitleView titleView = (TitleView) view.findViewById(ResourceUtils.getViewId(context,"title_view"));
        titleView.setIvBackGone(true);
        titleView.setTitleText(ResourceUtils.getString(context,"af_logout"));
        cancelButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The request starts after the content view is attached, so afficheView is in place when
        // the response arrives.
        fetchExitInfo();
    }
    private void fetchExitInfo(){
        ApiRequests.logout(null, null, new ResponseCallback(context) {
            @Override
            public void onResult(int code, String message) {
                Logger.debug(LogoutDialog.this.getLogTag(),"退出接口有数据:"+message);
                // A non-zero code ends here with no action; only code 0 reaches the JSON parsing.
                if(code==0){
                    try {
                        // All four keys are read before type is checked. A reply missing any of
                        // them throws JSONException and falls back, even when type is "0".
                        JSONObject jsonObject = new JSONObject(message);
                        final String img = jsonObject.getString("img");
                        String type = jsonObject.getString("type");
                        final boolean inside = jsonObject.getBoolean("inside");
                        final String redirect = jsonObject.getString("redirect");
                        // With type "0" no image is loaded. Any other value loads img, requested
                        // at 560 by 200 dp converted to pixels.
                        if(type.equals("0")){
                            onLogoutFallback();
                        }else{
                            ImageLoader.getInstance(context).load(img, afficheView, DensityUtils.dp2px(context, 560f), DensityUtils.dp2px(context, 200f), new ImageLoader.ImageCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {

                                }

                                @Override
                                public void onLoadFailed(String uri) {
                                    onLogoutFallback();
                                }
                            });
                            // The click listener is attached whether or not the image load
                            // succeeds. When inside is false, redirect opens through
                            // CommonUtils.openUrl; when it is true, redirect opens in
                            // FullScreenWebActivity under the "url" extra.
                            afficheView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!inside){
                                        CommonUtils.openUrl(context,redirect);
                                    }else{
                                        Intent intent = new Intent(context,FullScreenWebActivity.class);
                                        intent.putExtra("url",redirect);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLogoutFallback();
                    }
                }
            }

            @Override
            public void onStart() {

            }

            // Any request failure takes the same fallback path as a reply that cannot be parsed.
            @Override
            public void onFailure(int code, String message) {
                Logger.debug(LogoutDialog.this.getLogTag(),"退出接口没数据");
                onLogoutFallback();
            }
        });
    }

    private void onLogoutFallback(){
    }


    @Override
    public void onClick(View v) {

        // cancel runs before gameLogout, so the dialog is closed before the SDK logs out.
        if(v==logoutButton){
            cancel();
            ZenvoNoPaySDK.getInstance().gameLogout();
        }else if(v==cancelButton){
            cancel();
        }
    }


}
