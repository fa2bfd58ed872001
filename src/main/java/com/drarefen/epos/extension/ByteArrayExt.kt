/*
 * Turns raw response bytes or text into an EPError or a JSONObject, returning a fallback instead
 * of throwing when the content is not valid JSON.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.EPOS
import com.drarefen.epos.models.EPError
import com.drarefen.epos.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream

/**
 * Lets Java callers omit the default argument.
 */
@JvmOverloads
fun ByteArray.toEPError(default: EPError = EPError("", "")): EPError {
    return String(this, Charsets.UTF_8).toEPError(default)
}

fun String.toEPError(default: EPError = EPError("", "")): EPError {
    return try {
        val json = JSONObject(this)
        // "error" wins over "message"; for example {"message":"x"} gives msg "x".
        val msg = json.optString("error").ifEmpty { json.optString("message") }
        val code = json.optString("errorCode").ifEmpty { json.optString("code") }
        EPError(code, msg)
    } catch (exception: JSONException) {
        EPOS.log.i("", exception.localizedMessage ?: "")
        default
    }
}

fun ByteArray.toJsonObject(): JSONObject? {
    val body = StringUtils.convertStreamToString(ByteArrayInputStream(this))
    return try {
        JSONObject(body)
    } catch (e: JSONException) {
        null
    }
}
