/*
 * Handles taps on menu rows of a MineFragment. The type picks one of two groups, and the code
 * string picks the action inside that group. Actions include opening an external profile link,
 * launching an activity, composing an email, opening the app's store page and sharing text. A code
 * with no match in its group falls back to showing the row title as a toast.
 */
package app.camera.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.obrilix.doka.activity.AboutActivity
import com.obrilix.doka.activity.GuideActivity
import com.obrilix.doka.library.util.ToastUtil

class MenuItemClickListener(
    private val code: String,
    private val owner: MineFragment,
    private val title: String,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Type 0 selects the first group; every other type value uses the second.
        when (type) {
            0 -> {
                when (code) {
                    "douyin" -> {
                        owner.openUrl("https://v.douyin.com/example-profile/")
                    }
                    "xiaohongshu" -> {
                        owner.openUrl("https://xhslink.com/m/example-profile")
                    }
                    "about" -> {
                        owner.startActivity(Intent(owner.requireContext(), AboutActivity::class.java))
                    }
                    else -> {
                        ToastUtil.show(title)
                    }
                }
            }
            else -> {
                when (code) {
                    "guide" -> {
                        val context = owner.requireContext()
                        // This starts the activity from the fragment's context rather than through
                        // the fragment itself.
                        context.startActivity(Intent(context, GuideActivity::class.java))
                    }
                    "feedback" -> {
                        // startActivity throws when no app can handle the mailto intent, so the
                        // catch turns that case into a toast instead of a crash.
                        try {
                            val intent = Intent(Intent.ACTION_SENDTO).apply {
                                data = Uri.parse("mailto:feedback@app-support.example")
                            }
                            owner.startActivity(intent)
                        } catch (e: Exception) {
                            ToastUtil.show("未找到邮件应用，请直接发送邮件至 feedback@app-support.example")
                        }
                    }
                    "rate" -> {
                        try {
                            val packageName = owner.requireContext().packageName
                            // The market URI is built from this app's own package name, so it
                            // targets this app's listing; with no store app installed, the start
                            // fails and the catch shows a toast.
                            val uri = Uri.parse("market://details?id=$packageName")
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            owner.startActivity(goToMarket)
                        } catch (e: Exception) {
                            ToastUtil.show("未找到应用市场")
                        }
                    }
                    "share" -> {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            // The explicit this sets the intent's MIME type, not the listener's
                            // own type field, which has the same name.
                            this.type = "text/plain"
                            val shareMessage = "我正在使用Doka相机，你也来试试吧！\n官网：https://www.camera-app.example/"
                            putExtra(Intent.EXTRA_TEXT, shareMessage)
                        }
                        // The chooser lets the user pick the receiving app on every share.
                        owner.startActivity(Intent.createChooser(shareIntent, "分享给朋友"))
                    }
                    else -> {
                        ToastUtil.show(title)
                    }
                }
            }
        }
    }
}
