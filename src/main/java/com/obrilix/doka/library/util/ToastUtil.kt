/*
 * Thin wrapper over Toaster; call init with the Application before show.
 */
package com.obrilix.doka.library.util

import android.app.Application
import com.hjq.toast.Toaster

/**
 * Toast提示工具类*/
object ToastUtil {

    fun init(application: Application) {
        Toaster.init(application)
    }

    fun show(message: String?) {
        Toaster.show(message)
    }
}
