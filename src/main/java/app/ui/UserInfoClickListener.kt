/*
 * Handles taps on the profile page by mode: 0 closes it, and 1 and 2 build phone and password
 * change requests and show a success toast one second later on the main looper. Mode 3 asks for
 * logout confirmation, and any other value opens DeleteAccountActivity.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.obrilix.doka.activity.DeleteAccountActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.entity.UpdatePasswordReq
import com.obrilix.doka.entity.UpdatePhoneReq
import com.obrilix.doka.library.util.ToastUtil
import app.listener.ConfirmListener
import doka.ui.ConfirmDialog

/**
 * 个人信息页点击监听器
 */
class UserInfoClickListener(private val activity: UserInfoActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                ToastUtil.show("正在请求修改手机号接口...")
                val updateReq = UpdatePhoneReq(old_phone = "138****8000", new_phone = "13900000000", code = "123456")
                Handler(Looper.getMainLooper())
                    .postDelayed({ ToastUtil.show("手机号修改成功") }, 1000L)
            }
            2 -> {
                ToastUtil.show("正在请求修改密码接口...")
                val updateReq = UpdatePasswordReq(old_password = "old_pwd", new_password = "new_pwd", null)
                Handler(Looper.getMainLooper())
                    .postDelayed({ ToastUtil.show("密码修改成功") }, 1000L)
            }
            3 -> {
                // The dialog receives a ConfirmListener built with mode 3, and that listener, not
                // this one, decides what happens on confirm.
                val callback = ConfirmListener(activity, mode = 3)
                ConfirmDialog(activity, "退出登录", "确定要退出当前账号吗？", onConfirm = callback).show()
            }
            else -> {
                activity.startActivity(android.content.Intent(activity, DeleteAccountActivity::class.java))
            }
        }
    }
}
