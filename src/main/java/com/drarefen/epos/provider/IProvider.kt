package com.drarefen.epos.provider

/**
 * Gives the implementation of T to use now (online or offline).
 */
interface IProvider<T> {
    fun provide(): T
}
