package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.obrilix.doka.activity.DeleteAccountActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.entity.UpdatePasswordReq
import com.obrilix.doka.entity.UpdatePhoneReq
import com.obrilix.doka.library.util.ToastUtil
import dialog.ConfirmListener
import doka.ui.ConfirmDialog
import location.LocationProvider

/**
 * 个人信息页点击监听器
 */
class UserInfoClickListener(private val activity: UserInfoActivity, private val mode: Int) : View.OnClickListener {
    /**
     * Mode 0 closes, 1 and 2 request phone and password changes, 3 confirms logout, and any other
     * value opens account deletion.
     */
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // The toast shows at once, and the callback runs on the main thread after a
                // one-second delay.
                ToastUtil.show("正在请求修改手机号接口...")
                val updateReq = UpdatePhoneReq(oldPhone = "138****8000", newPhone = "13900000000", code = "123456")
                val callback = LocationProvider()
                Handler(Looper.getMainLooper())
                    .postDelayed(androidx.camera.core.processing.i_2(callback, 3), 1000L)
            }
            2 -> {
                ToastUtil.show("正在请求修改密码接口...")
                val updateReq = UpdatePasswordReq(oldPwd = "old_pwd", newPwd = "new_pwd", null)
                val callback = LocationProvider()
                Handler(Looper.getMainLooper())
                    .postDelayed(androidx.camera.core.processing.i_2(callback, 2), 1000L)
            }
            // Logout is not done here; it only runs once the dialog is confirmed, through the
            // listener built with mode 3.
            3 -> {
                val callback = ConfirmListener(activity, mode = 3)
                ConfirmDialog(activity, "退出登录", "确定要退出当前账号吗？", listener = callback).show()
            }
            else -> {
                activity.startActivity(android.content.Intent(activity, DeleteAccountActivity::class.java))
            }
        }
    }
}
