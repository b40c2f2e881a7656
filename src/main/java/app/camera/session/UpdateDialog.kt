/*
 * Shows the new version and its release notes, with Update and Cancel buttons. A forced update
 * hides Cancel and cannot be closed by back or an outside tap. Update disables itself and runs the
 * UpdateDownloadTask passed in. Cancel runs the callback and closes the dialog.
 */
package app.camera.session

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obrilix.doka.R

class UpdateDialog(
    context: Context,
    private val version: String,
    private val description: String,
    private val forceUpdate: Boolean,
    private val cancelListener: () -> Unit,
    private val confirmListener: UpdateDownloadTask
) : Dialog(context, R.style.Theme_UpdateDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_update)

        // With forceUpdate true, back and outside taps do nothing, so the dialog leaves only
        // through code.
        setCancelable(!forceUpdate)
        setCanceledOnTouchOutside(!forceUpdate)

        window?.let {
            val params = it.attributes
            // For example, a 1080 px wide screen gives a dialog 864 px wide.
            params.width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
            it.attributes = params
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvDesc = findViewById<TextView>(R.id.tv_update_desc)
        val btnCancel = findViewById<TextView>(R.id.btn_cancel)
        val btnUpdate = findViewById<TextView>(R.id.btn_update)
        val spaceButtons = findViewById<View>(R.id.space_buttons)

        tvTitle.text = "V$version 新版本特性"
        tvDesc.text = description

        // The spacer is hidden with the button, so Update is laid out alone.
        if (forceUpdate) {
            btnCancel.visibility = View.GONE
            spaceButtons.visibility = View.GONE
        } else {
            btnCancel.visibility = View.VISIBLE
            spaceButtons.visibility = View.VISIBLE
        }

        btnCancel.setOnClickListener {
            cancelListener()
            dismiss()
        }

        // Disabled first so repeated taps don't run the task again; it is not re-enabled here.
        btnUpdate.setOnClickListener {
            btnUpdate.isEnabled = false
            btnUpdate.text = "下载中..."
            confirmListener()
        }
    }
}
