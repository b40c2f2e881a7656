/*
 * Handles clicks on the about screen: the action code fixed at construction picks the behaviour,
 * where 0 closes the activity and any other value opens a web view page.
 */
package app.ui

import android.content.Intent
import android.view.View
import com.obrilix.doka.activity.AboutActivity
import com.obrilix.doka.activity.WebViewActivity

class AboutClickListener(private val activity: AboutActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // 关闭页面
                activity.finish()
            }
            else -> {
                // 打开备案网站
                val intent = Intent(activity, WebViewActivity::class.java)
                // The address travels under the "URL" extra key, which the opened activity has to
                // read.
                intent.putExtra("URL", "https://beian.miit.gov.cn/")
                activity.startActivity(intent)
            }
        }
    }
}
