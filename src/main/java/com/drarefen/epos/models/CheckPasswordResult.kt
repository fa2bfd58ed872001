package com.drarefen.epos.models

/**
 * Whether the server accepts a password, and the rules that it breaks when it does not.
 */
data class CheckPasswordResult(val isValid: Boolean, val errors: List<String>)
