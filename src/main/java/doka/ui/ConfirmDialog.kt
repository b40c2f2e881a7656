package doka.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.obrilix.doka.R

/**
 * [ConfirmDialog]
 *
 * A custom modal dialog with a confirm and a cancel button:
 * - Transparent window background
 * - 85% of screen width
 *
 * @property title Optional title text.
 * @property message The main body text.
 * @property confirmText Text for the confirm button.
 * @property onConfirm Callback executed when the confirm button is clicked.
 * @property gravity Where the window sits on the screen.
 */
class ConfirmDialog(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val confirmText: String = "确认",
    val onConfirm: (() -> Any?)?,
    private val gravity: Int = Gravity.CENTER
) : Dialog(context) {

    // Fixed text for the secondary action.
    private val cancelText = "取消"

    // Optional listener for cancellation events.
    val onCancel: (() -> Unit)? = null

    /**
     * [Override] onCreate
     * Configures window flags, layouts, and initial UI content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to precede setContentView. Here it removes the title area.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent background lets the layout draw its own shape instead of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_common_confirm)
        // Use 85% of screen width.
        val screenWidth = context.resources.displayMetrics.widthPixels
        // For example, a 1080 px wide screen gives 918 px. toInt drops any fraction.
        val dialogWidth = (screenWidth * 0.85).toInt()
        // Only the width is fixed. The height wraps the content.
        window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(gravity)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvMessage = findViewById<TextView>(R.id.tvMessage)
        val btnConfirm = findViewById<TextView>(R.id.btnConfirm)
        val btnCancel = findViewById<TextView>(R.id.btnCancel)
        // A null title or message leaves that text view empty.
        tvTitle.text = title
        tvMessage.text = message
        btnConfirm.text = confirmText
        btnCancel.text = cancelText
        btnConfirm.setOnClickListener(DialogButtonClickListener(this, 0))
        btnCancel.setOnClickListener(DialogButtonClickListener(this, 1))
    }
}
