/*
 * Handles the delete account screen's buttons by action code: 0 closes the page, 1 shows a
 * thank-you toast and closes, and any other value starts the deletion.
 */
package app.ui

import android.view.Gravity
import android.view.View
import com.obrilix.doka.activity.DeleteAccountActivity
import com.obrilix.doka.library.util.ToastUtil
import doka.ui.ConfirmDialog
import app.listener.ConfirmListener

class DeleteAccountClickListener(private val activity: DeleteAccountActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // 关闭页面按钮点击事件
                activity.finish()
            }
            1 -> {
                // 放弃注销并关闭页面
                ToastUtil.show("感谢您的留下！")
                activity.finish()
            }
            else -> {
                // 提交注销按钮点击事件
                if (!activity.binding.agreeCheckBox.isChecked) {
                    ToastUtil.show("请先阅读并勾选风险知情同意书")
                } else {
                    // The final confirmation is a bottom-anchored dialog whose ConfirmListener is
                    // created with action 1.
                    val confirmDialog = ConfirmDialog(
                        activity,
                        "最后确认", "账号一旦注销将无法找回任何数据，确认要继续吗？",
                        "确认注销", ConfirmListener(activity, 1), Gravity.BOTTOM
                    )
                    confirmDialog.show()
                }
            }
        }
    }
}
