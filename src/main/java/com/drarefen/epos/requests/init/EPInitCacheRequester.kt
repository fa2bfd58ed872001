package com.drarefen.epos.requests.init

/**
 * Keeps the answers of the init masks chosen for the cache, through [EPInitCacheManager], so that
 * the next login can show them before the fresh ones arrive.
 */
class EPInitCacheRequester private constructor() {

    @Volatile
    private var cacheMasks: Set<Long> = emptySet()

    /**
     * The masks (their [EPInitMask.initMask] bits) whose answers are kept from now on.
     */
    fun setInitMaskForCache(initMasks: List<Long>) {
        cacheMasks = initMasks.toSet()
    }

    fun isCached(mask: EPInitMask): Boolean = mask.initMask in cacheMasks

    /**
     * Keeps the answer under its file name when its mask is cached, and notes the time of it.
     */
    fun save(mask: EPInitMask, fileName: String, content: ByteArray) {
        if (!isCached(mask)) return
        EPInitCacheManager.instance.run {
            setCache(fileName, String(content, Charsets.UTF_8))
            setLastLogin(System.currentTimeMillis())
        }
    }

    /**
     * The kept answer, or null when there is none.
     */
    fun load(fileName: String): ByteArray? =
        EPInitCacheManager.instance.getCache(fileName).takeIf { it.isNotEmpty() }?.toByteArray(Charsets.UTF_8)

    fun clear() {
        cacheMasks = emptySet()
    }

    companion object {
        private val instance = EPInitCacheRequester()

        @JvmStatic
        fun getInstance(): EPInitCacheRequester = instance
    }
}
