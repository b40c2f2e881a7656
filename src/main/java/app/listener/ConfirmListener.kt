/*
 * Runs one of two account confirm actions when the listener is invoked as a function, with the
 * action fixed per instance by mode.
 */
package app.listener

import android.os.Handler
import android.os.Looper
import com.obrilix.doka.http.ApiCallbackHandler
import com.obrilix.doka.entity.BaseRespEntity
import doka.ui.DispatchRunnable

/**
 * Confirm action chosen by [mode]: 1 deletes the account (the answer arrives on the main thread),
 * any other value (3) logs out.
 */
class ConfirmListener(private val target: Any, private val mode: Int) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        // Returns the Boolean from Handler.post, which only queues the runnable; it has not run
        // yet.
        1 -> Handler(Looper.getMainLooper()).post(DispatchRunnable(ApiCallbackHandler<Any?>(target, 4), 24))
        else -> ApiCallbackHandler<Any?>(target, 0).handleAccountResult(BaseRespEntity(0, "succ", null))
    }
}
