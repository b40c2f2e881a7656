package app.listener

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.ApiCallbackHandler
import app.location.LocationHelper
import com.obrilix.doka.entity.BaseRespEntity
import doka.ui.DispatchRunnable

/**
 * Confirm action chosen by [mode]: 1 deletes the account (the answer arrives on the main thread),
 * 3 logs out, any other value gives LocationHelper's LocationManager to its lazy holder.
 */
class ConfirmListener(private val target: Any, private val mode: Int) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        1 -> Handler(Looper.getMainLooper()).post(DispatchRunnable(ApiCallbackHandler<Any?>(target, 4), 24))
        3 -> ApiCallbackHandler<Any?>(target, 0).handleAccountResult(BaseRespEntity(0, "succ", null))
        else -> (target as LocationHelper).context.getSystemService(Context.LOCATION_SERVICE)
    }
}
