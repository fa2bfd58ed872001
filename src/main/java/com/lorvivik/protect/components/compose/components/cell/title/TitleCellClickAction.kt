/*
 * Non-null click function that runs the optional callback, or does nothing if the callback is
 * null.
 */
package com.lorvivik.protect.components.compose.components.cell.title

internal class TitleCellClickAction(
    private val onClickAction: (() -> Unit)?
) : () -> Unit {

    override fun invoke() {
        onClickAction?.invoke()
    }
}
