/*
 * Gates app start on a one-time agreement: when MMKVUtil has no accepted flag, it shows a
 * non-cancelable dialog whose text carries clickable, colored document titles, and otherwise goes
 * straight to MainActivity. The dialog's agree button stays disabled until the checkbox is ticked.
 * Agreeing stores the flag and then runs the same launch path as the accepted case, while
 * disagreeing closes the whole task so the dialog appears again on the next launch.
 */
package com.obrilix.doka.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.ui.TrackedActivity
import com.obrilix.doka.R
import com.obrilix.doka.databinding.ActivitySplashBinding
import com.obrilix.doka.databinding.DialogAgreementBinding
import com.obrilix.doka.library.util.MMKVUtil
import app.camera.extension.PolicyLinkSpan

class SplashActivity : TrackedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Shared by both branches; finish() drops this screen so Back from MainActivity does not
        // return here.
        val openMain = {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        // The false default makes a first launch, with no stored value, show the dialog.
        if (!MMKVUtil.getBoolean("AGREEMENT_ACCEPTED", false)) {
            val dialogBinding = DialogAgreementBinding.inflate(LayoutInflater.from(this))

            val fullText = "\u6b22\u8fce\u4f7f\u7528Doka\u76f8\u673a\uff01\n\u6211\u4eec\u975e\u5e38\u91cd\u89c6\u60a8\u7684\u9690\u79c1\u3002\u8be6\u7ec6\u5185\u5bb9\u8bf7\u9605\u8bfb\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\u3002\u4e3a\u63d0\u4f9b\u6838\u5fc3\u670d\u52a1\uff0c\u6211\u4eec\u9700\u8981\u6536\u96c6\u4ee5\u4e0b\u4fe1\u606f\u5e76\u7533\u8bf7\u76f8\u5173\u6743\u9650\uff1a\n1. \u6838\u5fc3\u6743\u9650\uff1a\n- \u76f8\u673a\u4e0e\u5b58\u50a8\uff1a\u7528\u4e8e\u62cd\u6444\u548c\u4fdd\u5b58\u7167\u7247\u3002\n- \u4f4d\u7f6e\u4fe1\u606f\uff1a\u7528\u4e8e\u8bb0\u5f55\u7167\u7247\u5730\u7406\u4f4d\u7f6e\u3002\n2. \u8bbe\u5907\u4e0e\u7edf\u8ba1\u4fe1\u606f\uff1a\n- \u8bbe\u5907\u6807\u8bc6\u4fe1\u606f\uff1a\u5305\u62ecOAID\u3001\u8bbe\u5907\u578b\u53f7\u3001\u7cfb\u7edf\u7248\u672c\uff0c\u7528\u4e8e\u5b89\u5168\u98ce\u63a7\u53ca\u9002\u914d\u3002\n- \u8f6f\u4ef6\u5217\u8868\uff1a\u7528\u4e8e\u5e94\u7528\u517c\u5bb9\u6027\u5224\u65ad\u53ca\u7b2c\u4e09\u65b9SDK\u7edf\u8ba1\u5206\u6790\u3002\n- \u4f20\u611f\u5668\u4fe1\u606f\uff1a\u5305\u62ec\u52a0\u901f\u5ea6\u3001\u65b9\u5411\u4f20\u611f\u5668\uff0c\u7528\u4e8e\u5b9e\u73b0\u6c34\u5e73\u4eea\u53ca\u7167\u7247\u65b9\u5411\u6821\u6b63\u3002\n\u70b9\u51fb\u201c\u540c\u610f\u201d\u5373\u4ee3\u8868\u60a8\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u4e0a\u8ff0\u534f\u8bae\u3002"
            val policyStart = fullText.indexOf("《用户协议》")
            val privacyStart = fullText.indexOf("《隐私政策》")

            // indexOf gives -1 when a title is absent, so the end is only computed for a title
            // that was found; a six-character title found at index 40 gives the range 40 to 46,
            // end exclusive.
            val policyEnd = if (policyStart != -1) policyStart + "《用户协议》".length else -1
            val privacyEnd = if (privacyStart != -1) privacyStart + "《隐私政策》".length else -1

            val linkColor = ContextCompat.getColor(this, R.color.black)
            val spannable = SpannableStringBuilder(fullText)

            // Make both document titles clickable and colored
            if (policyStart != -1) {
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the title outside the
                // link and the color.
                spannable.setSpan(PolicyLinkSpan(0), policyStart, policyEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(linkColor), policyStart, policyEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (privacyStart != -1) {
                spannable.setSpan(PolicyLinkSpan(1), privacyStart, privacyEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(linkColor), privacyStart, privacyEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            with(dialogBinding.tvContent) {
                text = spannable
                // Without LinkMovementMethod the TextView would not route taps to the clickable
                // spans.
                movementMethod = LinkMovementMethod.getInstance()
            }

            with(dialogBinding.btnAgree) {
                // Starts disabled and dimmed to match the checkbox's unchecked starting state; the
                // listener below keeps the two in step.
                isEnabled = false
                alpha = 0.5f
            }

            val agreementListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                with(dialogBinding.btnAgree) {
                    isEnabled = isChecked
                    alpha = if (isChecked) 1.0f else 0.5f
                }
            }

            dialogBinding.cbAgreement.setOnCheckedChangeListener(agreementListener)


            // Not cancelable, so Back and outside taps cannot dismiss it; only the two buttons
            // leave this screen.
            val dialog = AlertDialog.Builder(this)
                .setView(dialogBinding.root)
                .setCancelable(false)
                .create()
            dialog.show()

            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // Runs after show(). 320 is in dp, so at density 2.75 the width is 880 px.
                // Assigning the attributes back to the window makes it apply the changed width,
                // which editing the object in place does not do.
                attributes?.width = (320 * resources.displayMetrics.density).toInt()
            }?.attributes = dialog.window?.attributes

            dialogBinding.btnAgree.setOnClickListener {
                // Dismissing before the activity finishes avoids leaking the dialog window, and
                // the flag is saved before MainActivity opens so the next start skips the dialog.
                dialog.dismiss()
                MMKVUtil.putBoolean("AGREEMENT_ACCEPTED", true)
                openMain.invoke()
            }

            dialogBinding.btnDisagree.setOnClickListener {
                // Closes this activity and every activity beneath it in the task without storing
                // the flag.
                finishAffinity()
            }
        } else {
            openMain.invoke()
        }
    }
}
