/*
 * Shows a fixed-size dialog with a close icon and a send button that shares preset text to the
 * com.tencent.mm app. Callers chain setShareText and display; show triggers onCreate, which
 * inflates the layout and finds views by resource name at runtime. onClick branches on which of
 * the two views was tapped, and shows a toast when that app is absent.
 */
package com.zenvono.pay.dialog

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.zenvono.pay.ZenvoNoPaySDK
import com.zenvono.pay.util.AppUtils
import com.zenvono.pay.util.DensityUtils
import com.zenvono.pay.util.ResourceUtils
import com.zenvono.pay.util.ToastUtils

class RedPacketDialog(context: Context) : BaseDialog(context), View.OnClickListener {

  private lateinit var mainView: View
  private lateinit var ivClose: ImageView
  private lateinit var btnSend: Button
  /**
   * Sent as EXTRA_TEXT; setShareText must run before the send button is tapped, since reading an
   * unset lateinit throws.
   */
  private lateinit var message: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setCanceledOnTouchOutside(false)
    val mainViewId = ResourceUtils.getLayoutId(context, "dialog_red_packet")
    mainView = View.inflate(context, mainViewId, null)
    setContentView(mainView)

    val window = window
    val lp = window.attributes
    // Sizes are in dp, converted to pixels so the dialog keeps its physical size across screen
    // densities.
    lp.width = DensityUtils.dp2px(context, 220f)
    lp.height = DensityUtils.dp2px(context, 280f)
    window.attributes = lp

    ivClose = mainView.findViewById(ResourceUtils.getViewId(context, "iv_close")) as ImageView
    btnSend = mainView.findViewById(ResourceUtils.getViewId(context, "btn_send")) as Button

    ivClose.setOnClickListener(this)
    btnSend.setOnClickListener(this)
  }

  fun setShareText(data: String): RedPacketDialog {

    this.message = data
    return this
  }

  override fun onClick(v: View) {
    when (v) {
      ivClose -> dismiss()
      btnSend -> {
        val isWechatInstalled = AppUtils.isAppInstalled(context, "com.tencent.mm")

        if (isWechatInstalled) {
          val wechatIntent = Intent(Intent.ACTION_SEND)
          // The explicit component targets one share activity of that package instead of letting
          // the system chooser pick a receiver.
          val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
          wechatIntent.component = comp
          wechatIntent.type = "text/*"
          wechatIntent.putExtra(Intent.EXTRA_TEXT, message)
          // NEW_TASK lets startActivity succeed when context is not an Activity.
          wechatIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          context.startActivity(wechatIntent)

        } else {
          ToastUtils.show(context, ZenvoNoPaySDK.getString("af_not_find_wechart"))
        }
      }
    }
  }

  fun display(): RedPacketDialog {
    show()
    return this
  }
}
