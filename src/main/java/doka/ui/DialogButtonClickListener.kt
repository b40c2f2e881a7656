package doka.ui

import android.view.View

/**
 * [View.OnClickListener]
 *
 * A reusable click listener for the buttons inside [ConfirmDialog];
 * [kind] identifies which button was clicked and acts accordingly.
 */
class DialogButtonClickListener(
    private val dialog: ConfirmDialog,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Logic dispatcher for [ConfirmDialog].
     * Executes the appropriate button action callback based on the assigned [kind].
     */
    override fun onClick(v: View) {
        // Any kind other than 0 behaves as cancel. The callback runs before dismiss, and a null
        // callback still dismisses.
        when (kind) {

            // [Confirm button]
            0 -> {
                // Trigger positive response
                dialog.onConfirm?.invoke()

                // Terminate the modal session
                dialog.dismiss()
            }

            // [Cancel button]
            else -> {
                // Trigger negative response
                dialog.onCancel?.invoke()

                // Terminate the modal session
                dialog.dismiss()
            }
        }
    }
}
