/*
 * Wraps one MMKV key-value store named "Doka_mmapID" for typed reads and writes. init must run
 * first, because every accessor dereferences mMmkv with !! and throws NullPointerException while
 * it is null. The getters with one argument supply fallback values: false, -1, "", -1.0f and -1L.
 * With those fallbacks, a stored value equal to the fallback looks the same as a missing key.
 */
package com.obrilix.doka.library.util

import android.app.Application
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel

object MMKVUtil {
    var mMmkv: MMKV? = null
    fun init(application: Application?, isDebug: Boolean) {
        MMKV.initialize(application)
        mMmkv = MMKV.mmkvWithID("Doka_mmapID")
        // Only non-debug builds silence MMKV's own logging, and debug builds keep its default
        // level.
        if (!isDebug) {
            MMKV.setLogLevel(MMKVLogLevel.LevelNone)
        }
    }

    fun getInt(key: String?, defaultValue: Int): Int {
        return mMmkv!!.decodeInt(key, defaultValue)
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return mMmkv!!.decodeBool(key, defaultValue)
    }

    fun getString(key: String?, defaultValue: String?): String? {
        return mMmkv!!.decodeString(key, defaultValue)
    }

    fun getFloat(key: String?, defaultValue: Float): Float {
        return mMmkv!!.decodeFloat(key, defaultValue)
    }

    fun getLong(key: String?, defaultValue: Long): Long {
        return mMmkv!!.decodeLong(key, defaultValue)
    }

    fun putInt(key: String?, value: Int): Boolean {
        return mMmkv!!.encode(key, value)
    }

    fun putBoolean(key: String?, value: Boolean): Boolean {
        return mMmkv!!.encode(key, value)
    }

    fun putString(key: String?, value: String?): Boolean {
        return mMmkv!!.encode(key, value)
    }

    fun putFloat(key: String?, value: Float): Boolean {
        return mMmkv!!.encode(key, value)
    }

    fun remove(key: String?): Boolean {
        mMmkv!!.removeValueForKey(key)
        // Reports success no matter what happened to the key.
        return true
    }

    fun clear() {
        mMmkv!!.clear()
    }

    fun getBoolean(key: String?): Boolean {
        return getBoolean(key, false)
    }

    fun getInt(key: String?): Int {
        return getInt(key, -1)
    }

    fun getString(key: String?): String? {
        return getString(key, "")
    }

    fun getFloat(key: String?): Float {
        return getFloat(key, -1.0f)
    }

    fun getLong(key: String?): Long {
        return getLong(key, -1L)
    }
}
