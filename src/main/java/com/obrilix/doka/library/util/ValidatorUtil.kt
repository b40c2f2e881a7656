/*
 * Checks whether a string is an 11-digit mobile number starting with 1.
 */
package com.obrilix.doka.library.util

import java.util.regex.Pattern

object ValidatorUtil {

    fun isPhoneNumber(phone: String): Boolean {
        if (phone.isEmpty()) {
            return false
        }
        // "1" followed by a digit from 3 to 9 and nine more digits, so "13900000000" matches and
        // "12900000000" fails.
        val pattern = Pattern.compile("^1[3-9]\\d{9}$")
        return pattern.matcher(phone).matches()
    }
}
