/*
 * Sets up the library's console logging from one debug flag, which init hands to both nested
 * loggers. MLogger builds a pretty format under the default tag and installs one Logger adapter
 * whose isLoggable returns the flag captured at init, so its output appears only in debug mode.
 * Its methods forward to Logger, and the overloads with a tag route through Logger.t. MLog only
 * keeps the flag, and its method bodies are empty. Call init before logging so the adapter matches
 * the current flag.
 */
package com.obrilix.doka.library.util

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

object LogUtil {

    /**
     * Tag the format strategy uses for messages logged without their own tag.
     */
    private const val DEFAULT_TAG = "Doka"

    /**
     * 初始化日志
     * @param isDebug: 是否在DEBUG模式
     * */
    fun init(isDebug: Boolean) {
        MLogger.init(isDebug)
        MLog.init(isDebug)
    }


    /**
     * 仅保存调试开关，不输出日志*/
    object MLog {
        private var isDebug = false

        fun init(isDebug: Boolean) {
            this.isDebug = isDebug
        }

        fun d(msg: String) {
        }

        fun e(msg: String) {
        }

        fun i(msg: String) {
        }

        fun v(msg: String) {
        }

        fun w(msg: String) {
        }

        fun d(tag: String, msg: String) {
        }

        fun e(tag: String, msg: String) {
        }

        fun i(tag: String, msg: String) {
        }

        fun v(tag: String, msg: String) {
        }

        fun w(tag: String, msg: String) {
        }
    }


    object MLogger{
        fun init(isDebug: Boolean) {
            // One method line is shown, with an offset of one so that the wrapper frame here is
            // skipped.
            val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder()
                .tag(DEFAULT_TAG)
                .showThreadInfo(false) // Whether to show thread info or not
                .methodCount(1) // How many method line to show
                .methodOffset(1) // Hides internal method calls up to offset
                .build()

            // Clearing first means a second init replaces the adapter instead of adding one, which
            // would print each message twice.
            Logger.clearLogAdapters()
            Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
                override fun isLoggable(priority: Int, tag: String?): Boolean {
                    // Returns the flag from init for every priority and tag, so debug mode decides
                    // everything.
                    return isDebug
                }
            })
        }

        fun d(msg: String){
            Logger.d(msg)
        }
        fun e(msg: String){
            Logger.e(msg)
        }
        fun i(msg: String){
            Logger.i(msg)
        }
        fun v(msg: String){
            Logger.v(msg)
        }
        fun w(msg: String){
            Logger.w(msg)
        }
        fun d(tag: String, msg: String){
            // Logger.t applies the tag to this call, and later calls use the default tag again.
            Logger.t(tag).d(msg)
        }
        fun e(tag: String, msg: String){
            Logger.t(tag).e(msg)
        }
        fun i(tag: String, msg: String){
            Logger.t(tag).i(msg)
        }
        fun v(tag: String, msg: String){
            Logger.t(tag).v(msg)
        }
        fun w(tag: String, msg: String){
            Logger.t(tag).w(msg)
        }
    }

}
