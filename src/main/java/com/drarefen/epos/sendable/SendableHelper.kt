package com.drarefen.epos.sendable

object SendableHelper {

    /**
     * Writes the objects as a JSON array; a null entry is written as JSON null.
     */
    @JvmStatic
    fun formatSendables(sendables: List<Sendable?>?): String =
        sendables.orEmpty().joinToString(",", "[", "]") { it?.toJSON() ?: "null" }
}
