package com.drarefen.epos.parsers

import com.drarefen.epos.utils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import java.io.InputStream

/**
 * Reads a JSON array answer; subclasses turn mResponseArray into their models.
 */
open class JSONDefaultParser {

    protected var mResponseArray: JSONArray? = null
    private var error = false

    /**
     * False, with hasError() true, when the input is missing or not a JSON array.
     */
    open fun parse(input: InputStream?): Boolean {
        error = try {
            mResponseArray = JSONArray(StringUtils.convertStreamToString(input ?: return false.also { error = true }))
            false
        } catch (e: JSONException) {
            true
        }
        return !error
    }

    fun hasError(): Boolean = error

    open fun clearHandler() {
        mResponseArray = null
        error = false
    }
}
