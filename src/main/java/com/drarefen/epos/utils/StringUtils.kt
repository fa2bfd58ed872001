package com.drarefen.epos.utils

import java.io.InputStream
import java.util.UUID

object StringUtils {

    @JvmStatic
    fun convertStreamToString(input: InputStream): String =
        input.bufferedReader(Charsets.UTF_8).use { it.readText() }

    /**
     * A new unique id, as the offline mode gives to the objects it creates.
     */
    @JvmStatic
    fun createUID(): String = UUID.randomUUID().toString()

    /**
     * True when any of the values is null or empty.
     */
    @JvmStatic
    fun isEmptyAny(vararg values: String?): Boolean = values.any { it.isNullOrEmpty() }

    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /**
     * Letters and digits drawn at random, as many as asked.
     */
    @JvmStatic
    fun randomString(length: Int): String =
        (1..length).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".random() }.joinToString("")
}
