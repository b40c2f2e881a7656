/*
 * Routes the outcomes of Retrofit calls back to the screen that started them: the integer kind
 * picks the behaviour, and the untyped target is cast to whatever that kind expects. On a response
 * or a failure, kind 5 restores the redeem button and reports the result. Kind 6 hands the body,
 * or null on failure, to a DispatchRunnable together with the UpdateCheck. Any other kind drives a
 * scan flow through a PermissionResultHandler's fragment. handleAccountResult clears the stored
 * TOKEN, USER_ID and NICKNAME before leaving the screen, and toString wraps the target in angle
 * brackets only for kind 3.
 */
package com.obrilix.doka.http

import android.content.Intent
import android.view.View

import com.obrilix.doka.R
import com.obrilix.doka.activity.DeleteAccountActivity
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.RedeemVipActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.entity.CameraData
import com.obrilix.doka.entity.ScanResp
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.camera.session.UpdateCheck
import app.camera.ui.PermissionResultHandler

// One class serving several callers; `kind` selects which behaviour each member runs.
class ApiCallbackHandler<T>(
    val target: Any?,
    val kind: Int,
) : Callback<T> {
    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Kind 5 expects a RedeemVipActivity, kind 6 an UpdateCheck. Every other kind casts target to
        // PermissionResultHandler, so a mismatched kind fails with ClassCastException.
        when (kind) {
            5 -> {
                val activity = target as RedeemVipActivity
                val binding = activity.mBinding
                // The button is re-enabled and relabelled before the body is read, so it works
                // again whatever the outcome; onFailure repeats the same two steps.
                binding.redeemButton.isEnabled = true
                binding.redeemButton.text = "立即兑换"
                // An unsuccessful status or an empty body ends in the network-error toast, whereas
                // a successful reply with a non-zero code shows the server's message instead.
                val entity = response.body() as BaseRespEntity<*>?
                if (response.isSuccessful && entity != null) {
                    if (entity.code == 0) {
                        ToastUtil.show("兑换成功，已为您开通 Doka Pro")
                        activity.finish()
                    } else {
                        val msg = entity.message
                        // A null server message falls back to a fixed text, so the toast is never
                        // empty of content.
                        ToastUtil.show(msg ?: "兑换失败，请重试")
                    }
                } else {
                    ToastUtil.show("网络异常，请重试")
                }
            }

            // The update check's answer (AppUpdater); a failed call gives none.
            6 -> doka.ui.DispatchRunnable(target as UpdateCheck, 23, response.body()).run()

            else -> {
                val handler = target as PermissionResultHandler
                // A non-2xx status or an empty body goes to onRecognitionFailed, the same path
                // onFailure takes with the exception's message.
                if (response.isSuccessful && response.body() != null) {
                    val entity = response.body()!! as BaseRespEntity<*>
                    val fragment = handler.owner
                    // If the fragment is detached or has no activity, the response is dropped with
                    // no toast and no state change.
                    if (fragment.isAdded && fragment.activity != null) {
                        // The animation is stopped before the code is checked, so it is hidden on
                        // the success branch and on both error branches below.
                        if (fragment.binding!!.scanAnimationView.isAnimating) {
                            fragment.binding!!.scanAnimationView.cancelAnimation()
                            fragment.binding!!.scanAnimationView.visibility = View.GONE
                        }

                        val data = entity.data as CameraData?
                        if (entity.code == 0 && data != null) {
                            val predictSubAreaPicURL = data.predictSubAreaPicURL
                            val exifFocalLength = data.exifFocalLength
                            // Both values are required: an empty URL or a missing focal length
                            // ends capture mode with a toast instead of storing a result.
                            if (!predictSubAreaPicURL.isNullOrEmpty() && exifFocalLength != null) {
                                fragment.scanResult =
                                    ScanResp(
                                        predictSubAreaPicURL,
                                        exifFocalLength.toFloat(),
                                        data.composeReason,
                                        data.aiCameraFilter
                                    )
                                // scanResult is assigned first, so it already holds the new result
                                // when the posted runnable runs on the UI thread.
                                fragment.requireActivity().runOnUiThread(
                                    app.camera.ui.DispatchRunnable(21, fragment, predictSubAreaPicURL)
                                )
                                fragment.binding!!.ivAiScanState.setImageResource(R.drawable.ic_matching)
                            } else {
                                ToastUtil.show("识别场景失败 4 \n模板或者焦距为空")
                                fragment.exitCaptureMode()
                            }
                        } else {
                            val message = entity.message
                            // Calling toString on a null message yields the text "null", so a
                            // toast is still shown before capture mode ends.
                            ToastUtil.show(message.toString())
                            fragment.exitCaptureMode()
                        }
                    }
                } else {
                    handler.onRecognitionFailed("错误")
                }
            }
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        when (kind) {
            5 -> {
                val activity = target as RedeemVipActivity
                val binding = activity.mBinding
                binding.redeemButton.isEnabled = true
                binding.redeemButton.text = "立即兑换"
                ToastUtil.show("网络异常：${t.message}")
            }

            6 -> doka.ui.DispatchRunnable(target as UpdateCheck, 23, null).run()

            else -> {
                val handler = target as PermissionResultHandler
                // Likewise, a throwable without a message is reported as the string "null".
                val msg = t.message.toString()
                handler.onRecognitionFailed(msg)
            }
        }
    }

    override fun toString(): String = when (kind) {
        // A null target gives "<null>", and a non-String target fails the cast.
        3 -> "<${target as String?}>"
        else -> super.toString()
    }

    /**
     * Both branches clear the same three keys by writing empty strings. Kind 4 also restarts
     * MainActivity in a fresh task, while any other kind only finishes the current screen.
     */
    fun handleAccountResult(entity: BaseRespEntity<*>) = when (kind) {
        4 -> {
            val activity = target as DeleteAccountActivity
            ToastUtil.show("账号已成功注销")
            MMKVUtil.putString("TOKEN", "")
            MMKVUtil.putString("USER_ID", "")
            MMKVUtil.putString("NICKNAME", "")
            val intent = Intent(activity, MainActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK removes the task's existing activities, so Back
            // cannot return to screens opened under the deleted account.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }

        else -> {
            val activity = target as UserInfoActivity
            MMKVUtil.putString("TOKEN", "")
            MMKVUtil.putString("USER_ID", "")
            MMKVUtil.putString("NICKNAME", "")
            ToastUtil.show("已退出登录")
            activity.finish()
        }
    }
}
