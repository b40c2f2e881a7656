/*
 * Builds the about screen: it inflates the binding, shows the installed version name, and sends
 * clicks on the back icon and the icp text to AboutClickListener with numeric action codes. It
 * also inflates one setting row per service entry, and each row opens a web page in
 * WebViewActivity.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.TrackedActivity
import com.obrilix.doka.databinding.ActivityAboutBinding
import app.res.LayoutIds
import app.res.ViewIds
import app.ui.AboutClickListener

/**
 * @描述: 关于界面
 */
class AboutActivity : TrackedActivity() {
    lateinit var mBinding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mBinding.backIcon.setOnClickListener(AboutClickListener(this, closeAction))
        try {
          // getPackageInfo on this app's own package name can still throw; the catch only logs, so
          // versionText keeps its layout text.
          val info = packageManager.getPackageInfo(packageName, 0)
          val versionName = info.versionName
          mBinding.versionText.text = "V "+versionName
        } catch (e: Exception) {
          e.printStackTrace()
        }
        mBinding.icpText.setOnClickListener(AboutClickListener(this, 1))

        // Each pair is a key and a title; only the title is shown, and the key picks the URL on
        // click.
        val services = listOf("agreement" to "用户协议", "privacy" to "隐私政策")
        services.forEachIndexed { index, (_, title) ->
            val item = LayoutInflater.from(this)
                .inflate(LayoutIds.item_common_setting, mBinding.servicesLayout, false)
            item.findViewById<TextView>(ViewIds.tvTitle).text = title
            val arrow = item.findViewById<ImageView>(ViewIds.ivArrow)
            val divider = item.findViewById<View>(ViewIds.vDivider)
            arrow.visibility = View.VISIBLE
            // The divider separates rows, so only the last row hides it: with two services, index
            // 0 shows it and index 1 gets GONE.
            divider.visibility = if (index < services.size - 1) View.VISIBLE else View.GONE
            item.setOnClickListener {
                WebViewActivity.openUrl(
                    this,
                    if (services.get(index).first == "agreement") "https://www.appsite.example/wise/user-policy?docType=user-agreement"
                    else "https://www.appsite.example/web/android/privacy_policy"
                )
            }
            mBinding.servicesLayout.addView(item)
        }
    }

    companion object {
        const val closeAction = 0
    }

}
