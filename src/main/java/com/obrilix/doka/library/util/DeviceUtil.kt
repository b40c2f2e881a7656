/*
 * Supplies device facts for the rest of the app: a stable device identifier, a brand-prefixed
 * marketing name, brand and model strings, and a Xiaomi check. Call init first so the Android ID
 * and the bundled name table can be read. The identifier falls back from Android ID to a hash of
 * the Widevine DRM device ID, then to an installation UUID. The market name comes from a lookup in
 * the asset table over system-property and Build candidates, then from a scored pick among the
 * same candidates. Both the identifier and the table are computed once and cached behind
 * double-checked locking on the companion.
 */
package com.obrilix.doka.library.util

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

/**
 * 设备工具类
 * 提供设备信息获取功能，包括设备型号、市场名称、系统版本、设备UUID和专用系统判断
 */
class DeviceUtil {
    companion object {
        /**
         * Key under which the installation UUID is stored in MMKV.
         */
        private const val DEVICE_UUID_KEY = "device_uuid"
        /**
         * Android IDs equal to this value, compared in lowercase, are rejected by
         * isValidAndroidId.
         */
        private const val INVALID_ANDROID_ID = "9774d56d682e549c"
        private const val MARKET_NAME_MAPPING_ASSET = "device_market_names.json"
        /**
         * System properties read in this order; earlier keys come first in the candidate set, so
         * they win lookups and score ties.
         */
        private val MARKETING_NAME_KEYS = listOf(
            "ro.product.marketname",
            "ro.product.odm.marketname",
            "ro.vendor.product.marketname",
            "ro.product.vendor.marketname",
            "ro.config.marketing_name",
            "ro.config.hw_market_name",
            "ro.product.hw_model",
            "ro.vendor.product.display"
        )
        /**
         * DRM scheme UUID passed to MediaDrm to read the device unique ID property.
         */
        private val widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

        /**
         * Volatile so the lock-free fast path in getDeviceUUID sees the value written inside the
         * synchronized block.
         */
        @Volatile
        private var cachedDeviceUUID: String? = null

        /**
         * Null until the first lookup; an empty map is also cached, so a load attempted before
         * init is never retried.
         */
        @Volatile
        private var marketNameMappings: Map<String, Map<String, String>>? = null

        /**
         * Random ID kept only for this process when MMKV is unavailable.
         */
        @Volatile
        private var transientDeviceUUID: String? = null

        /**
         * Set by init; while null, getAndroidId returns an empty string and the name table loads
         * as empty.
         */
        private var appContext: Context? = null

        /**
         * The LinkedHashSet drops duplicate strings and keeps first-seen order, with properties
         * first and then MODEL, PRODUCT, DEVICE and DISPLAY.
         */
        private fun collectMarketCandidates(): LinkedHashSet<String> {
            return linkedSetOf<String>().apply {
                MARKETING_NAME_KEYS
                    .asSequence()
                    .mapNotNull { getSystemProperty(it)?.trim() }
                    .filter { it.isNotEmpty() }
                    .forEach { add(it) }

                sequenceOf(Build.MODEL, Build.PRODUCT, Build.DEVICE, Build.DISPLAY)
                    .mapNotNull { it?.trim() }
                    .filter { it.isNotEmpty() }
                    .forEach { add(it) }
            }
        }

        /**
         * 获取设备品牌名称（大写形式）
         */
        fun brand(): String = Build.BRAND.uppercase()

        /**
         * 获取Android设备ID
         */
        @SuppressLint("HardwareIds")
        fun getAndroidId(): String = appContext?.let { context ->
            Settings.Secure.getString(context.contentResolver, "android_id")
        }.orEmpty()

        /**
         * 获取设备唯一标识UUID
         * 优先使用有效的 Android ID，其次使用 Widevine 设备 ID 的哈希，最后使用 MMKV 持久化的安装级 UUID；
         * 若 MMKV 未初始化，则在当前进程内缓存临时 UUID。
         */
        fun getDeviceUUID(): String {
            cachedDeviceUUID?.let { return it }

            // The second null check inside the lock keeps two racing threads from resolving twice.
            // If this runs before init, the fallback ID is cached for the whole process even after
            // an Android ID becomes readable.
            return synchronized(this) {
                cachedDeviceUUID ?: resolveDeviceUUID().also {
                    cachedDeviceUUID = it
                }
            }
        }

        /**
         * 获取设备市场名称，返回形式统一为“BRAND + 市场名”。
         * 优先使用本地映射表，其次从 OEM 属性和通用属性中选取得分最高的候选名称，最后回退到设备型号。
         */
        fun getMarketName(): String {
            val brand = brand()
            val rawName = resolveMarketName(brand)
                ?: Build.MODEL?.trim()?.takeIf { it.isNotEmpty() }
                ?: model()

            // For example, brand XIAOMI with rawName "Xiaomi 12" is returned as is, while rawName
            // "12" becomes "XIAOMI 12".
            return if (rawName.startsWith("$brand ", ignoreCase = true)) {
                rawName
            } else {
                "$brand $rawName"
            }
        }

        /**
         * 初始化设备工具类
         * @param context 上下文
         */
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        /**
         * 判断是否为小米设备
         */
        fun isXiaomi(): Boolean {
            val brand = Build.BRAND.uppercase()
            val manufacturer = Build.MANUFACTURER.uppercase()
            // Brand must match exactly, while the manufacturer only needs to contain either name.
            return brand == "XIAOMI" ||
                brand == "REDMI" ||
                brand == "MI" ||
                manufacturer.contains("XIAOMI") ||
                manufacturer.contains("REDMI")
        }

        /**
         * 获取设备型号（大写形式）
         */
        fun model(): String = Build.MODEL.uppercase()

        /**
         * 获取系统版本
         */
        fun osVersion(): String = Build.VERSION.RELEASE

        /**
         * 获取系统用户代理标识
         */
        fun userAgent(): String = System.getProperty("http.agent").orEmpty()

        private fun getMarketNameMappings(): Map<String, Map<String, String>> {
            marketNameMappings?.let { return it }
            return synchronized(this) {
                marketNameMappings ?: loadMarketNameMappings().also {
                    marketNameMappings = it
                }
            }
        }

        private fun getOrCreateInstallationUUID(): String {
            val kv = MMKVUtil.mMmkv
            if (kv != null) {
                // An empty stored value counts as absent, so a new random UUID is written back and
                // returned.
                return kv.decodeString(DEVICE_UUID_KEY, null)
                    ?.takeIf { it.isNotEmpty() }
                    ?: UUID.randomUUID().toString().also {
                        kv.encode(DEVICE_UUID_KEY, it)
                    }
            }

            transientDeviceUUID?.let { return it }

            val fallbackUUID = UUID.randomUUID().toString()
            transientDeviceUUID = fallbackUUID
            return fallbackUUID
        }

        /**
         * Reads android.os.SystemProperties.get(name, "") by reflection. An empty result and any
         * reflection failure both give null.
         */
        private fun getSystemProperty(name: String): String? =
            try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                (systemPropertiesClass
                    .getMethod("get", String::class.java, String::class.java)
                    .invoke(systemPropertiesClass, name, "") as String)
                    .takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }

        private fun getWidevineDeviceUUID(): String? =
            runCatching {
                // The finally block releases the DRM session even when reading the property
                // throws. runCatching turns an unsupported scheme or any other failure into null.
                val device = MediaDrm(widevineUuid)
                try {
                    val deviceUniqueId = device.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                    if (deviceUniqueId.isEmpty()) {
                        null
                    } else {
                        // Hashed into 64 lowercase hex characters.
                        sha256Hex(deviceUniqueId)
                    }
                } finally {
                    device.release()
                }
            }.getOrNull()

        private fun isValidAndroidId(androidId: String): Boolean {
            // Lowercased before comparing, so the constant matches in either case. Empty and
            // sixteen zeros are also rejected.
            val normalized = androidId.lowercase()
            return normalized.isNotEmpty() &&
                normalized != INVALID_ANDROID_ID &&
                normalized != "0000000000000000"
        }

        /**
         * Expects a JSON object of brand to an object of model to market name. Brand and model
         * keys are trimmed and uppercased. A brand whose value isn't an object maps to an empty
         * table. A missing context, a missing asset or a parse error yields an empty map.
         */
        private fun loadMarketNameMappings(): Map<String, Map<String, String>> {
            val context = appContext ?: return emptyMap()
            return runCatching {
                context.assets.open(MARKET_NAME_MAPPING_ASSET).bufferedReader().use { reader ->
                    val rawJson = reader.readText()
                    val rawMap = JSON.parseObject(rawJson) ?: return emptyMap()

                    val normalized = mutableMapOf<String, Map<String, String>>()
                    for ((brand, value) in rawMap.entries) {
                        val brandKey = brand.trim().uppercase()
                        val modelMap = (value as? JSONObject)?.entries?.associate { (model, marketName) ->
                            model.trim().uppercase() to marketName.toString().trim()
                        } ?: emptyMap()
                        normalized[brandKey] = modelMap
                    }
                    normalized
                }
            }.getOrElse { emptyMap() }
        }

        private fun looksLikeBuildFingerprint(candidate: String): Boolean =
            candidate.contains("release-keys", ignoreCase = true) ||
                candidate.contains("test-keys", ignoreCase = true)

        /**
         * Treats as a code a single token that either has a dash or underscore plus a digit, as in
         * "SM-G9910", or is all uppercase letters and digits with length of six or more and at
         * least two of each, as in "M2012K11AC". A word such as "Xiaomi" fails because of its
         * lowercase letters.
         */
        private fun looksLikeModelCode(candidate: String): Boolean {
            val value = candidate.trim()
            if (value.isEmpty() || value.contains(' ')) {
                return false
            }

            if (value.contains('-') || value.contains('_')) {
                return value.any { it.isDigit() }
            }

            val letterCount = value.count { it.isLetter() }
            val digitCount = value.count { it.isDigit() }
            return value.all { it.isUpperCase() || it.isDigit() } &&
                value.length >= 6 &&
                letterCount >= 2 &&
                digitCount >= 2
        }

        private fun lookupMarketNameAlias(brand: String, candidates: Set<String>): String? {
            val expectedBrand = brand.trim().uppercase()
            val modelMap = getMarketNameMappings()[expectedBrand].orEmpty()
            if (modelMap.isEmpty()) {
                return null
            }

            // Candidates are tried in set order and the first table hit wins. For "M2012K11AC
            // XIAOMI", the full string is tried before the code-like first token "M2012K11AC".
            for (candidate in candidates) {
                val normalized = sanitizeMarketCandidate(candidate).uppercase()
                val lookupKeys = linkedSetOf(normalized)
                val firstSpaceIndex = normalized.indexOf(' ')
                if (firstSpaceIndex != -1) {
                    val firstToken = normalized.substring(0, firstSpaceIndex)
                    if (looksLikeModelCode(firstToken)) {
                        lookupKeys.add(firstToken)
                    }
                }

                for (lookupKey in lookupKeys) {
                    modelMap[lookupKey]?.let {
                        return it
                    }
                }
            }
            return null
        }

        private fun resolveDeviceUUID(): String {
            val androidId = getAndroidId().trim()
            if (isValidAndroidId(androidId)) {
                return androidId.lowercase()
            }

            // A valid Android ID is returned in lowercase; otherwise the Widevine hash is used,
            // then the installation UUID.
            return getWidevineDeviceUUID() ?: getOrCreateInstallationUUID()
        }

        private fun resolveMarketName(brand: String): String? {
            val candidates = collectMarketCandidates()
            return lookupMarketNameAlias(brand, candidates)
                ?: selectBestMarketNameCandidate(candidates, brand)
        }

        /**
         * Collapses whitespace, drops a trailing parenthetical, and cuts a trailing number with
         * two or more dots and anything after it. "Mi 11  (Global)" becomes "Mi 11", and "Foo 5
         * 12.0.1 beta" becomes "Foo 5".
         */
        private fun sanitizeMarketCandidate(candidate: String): String {
            return candidate
                .trim()
                .replace(Regex("\\s+"), " ")
                .replace(Regex("\\s*\\([^)]*\\)$"), "")
                .replace(Regex("\\s+\\d+(?:\\.\\d+){2,}.*$"), "")
                .trim()
        }

        /**
         * 为候选名称打分：映射表命中、以品牌开头、不像型号代码、含空格等加分；
         * 含括号或像构建指纹则减分。
         */
        private fun scoreMarketNameCandidate(candidate: String, brand: String): Int {
            var score = 0
            // Example with brand "XIAOMI": "Xiaomi 12" scores 6+4+2+1 = 13 without a mapping hit,
            // while "SM-G9910" looks like a code and scores only 1.
            if (lookupMarketNameAlias(brand, setOf(candidate)) != null) {
                score += 12
            }
            if (candidate.startsWith(brand, ignoreCase = true)) {
                score += 6
            }
            if (!looksLikeModelCode(candidate)) {
                score += 4
            }
            if (candidate.contains(' ')) {
                score += 2
            }
            if (candidate.any { it.isLetter() } && candidate.any { it.isDigit() }) {
                score += 1
            }
            if (candidate.contains('(')) {
                score -= 4
            }
            if (looksLikeBuildFingerprint(candidate)) {
                score -= 6
            }
            return score
        }

        /**
         * maxByOrNull keeps the first of equal scores, so candidate order breaks ties. An empty
         * set gives null, and getMarketName then falls back to Build.MODEL.
         */
        private fun selectBestMarketNameCandidate(candidates: Set<String>, brand: String): String? {
            return candidates
                .map(::sanitizeMarketCandidate)
                .filter { it.isNotEmpty() }
                .maxByOrNull { scoreMarketNameCandidate(it, brand) }
        }

        /**
         * Each byte is formatted as two lowercase hex digits, negative bytes included.
         */
        private fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString(separator = "") { "%02x".format(it) }
    }
}
