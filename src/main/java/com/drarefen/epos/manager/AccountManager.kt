package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; nothing else of the SDK asks it for anything.
 */
class AccountManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val INSTANCE = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = INSTANCE
    }
}
