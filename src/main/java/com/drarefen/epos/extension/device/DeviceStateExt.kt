/*
 * Converts a possibly null DeviceState's text value to a number or boolean. When the state or its
 * value is null, or the text does not parse, it returns an EPConstant fallback (or false) instead.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.models.DeviceState

fun DeviceState?.toInt() : Int {
    return try {
        // The value is parsed as a float and then truncated toward zero, so "21.7" gives 21 and
        // "-0.5" gives 0.
        this?.value?.toFloat()?.toInt() ?: EPConstant.COMMON_INTEGER_OPERATION.value
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        EPConstant.COMMON_INTEGER_OPERATION.value
    }
}

fun DeviceState?.toLong() : Long {
    return try {
        // Decimal text such as "3.0" does not parse as a Long and gives the fallback.
        this?.value?.toLong() ?: EPConstant.COMMON_LONG_OPERATION.value
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        EPConstant.COMMON_LONG_OPERATION.value
    }
}

fun DeviceState?.toFloat() : Float {
    return try {
        this?.value?.toFloat() ?: EPConstant.COMMON_FLOAT_OPERATION.value
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        EPConstant.COMMON_FLOAT_OPERATION.value
    }
}

fun DeviceState?.toBoolean() : Boolean {
    return try {
        // toBoolean does not throw: only "true" in any letter case gives true, and any other text
        // gives false.
        this?.value?.toBoolean() ?: false
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        false
    }
}
