package com.drarefen.epos.uiclass

/**
 * Orders UI classes by name.
 */
open class UiClassComparator : Comparator<UiClass> {

    override fun compare(first: UiClass, second: UiClass): Int = first.name.compareTo(second.name)
}
