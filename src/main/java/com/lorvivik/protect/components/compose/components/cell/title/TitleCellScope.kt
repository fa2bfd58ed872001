/*
 * Captures every parameter of a TitleCell up front and renders that cell later, when invoke is
 * called from a composable context.
 */
package com.lorvivik.protect.components.compose.components.cell.title

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * All fields are fixed at construction. iconRightTint and onClickAction may be null and are passed
 * on unchanged.
 */
internal class TitleCellScope(
    private val title: String,
    private val isTitleBold: Boolean,
    private val subtitle: String,
    private val isSubtitleVisible: Boolean,
    private val isChevronVisible: Boolean,
    private val iconRight: Int,
    private val chevronTint: Color,
    private val iconRightTint: Color?,
    private val isIconRightVisible: Boolean,
    private val backgroundColor: Color,
    private val onClickAction: (() -> Unit)?,
    private val isSeparatorVisible: Boolean,
) {
    @Composable
    fun invoke() {
        TitleCell(
            title = title,
            isTitleBold = isTitleBold,
            subtitle = subtitle,
            isSubtitleVisible = isSubtitleVisible,
            isChevronVisible = isChevronVisible,
            iconRight = iconRight,
            chevronTint = chevronTint,
            iconRightTint = iconRightTint,
            isIconRightVisible = isIconRightVisible,
            backgroundColor = backgroundColor,
            onClickAction = onClickAction,
            isSeparatorVisible = isSeparatorVisible
        )
    }
}
