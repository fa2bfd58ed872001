package com.drarefen.epos.utils

import java.io.InputStream

object StringUtils {

    @JvmStatic
    fun convertStreamToString(input: InputStream): String =
        input.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
