/*
 * Draws a row with a hand-written Compose layout. Children tagged TEXT stack on the left, children
 * tagged END line up on the right, and the separator is drawn behind the content at the bottom
 * edge. The end group is measured first, because its total width decides how much width the texts
 * get.
 */
package com.lorvivik.protect.components.compose.components.cell.title

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Layout ids that sort the children into the left text column and the right end group.
 */
private const val TEXT = "text"
private const val END = "end"

/**
 * A cell with a title (bold or not) over an optional subtitle on the left and, on the right, an
 * optional icon and an optional chevron, each with its tint; on its background colour, clickable
 * when it has a click action, with a separator line at the bottom when asked.
 */
@Composable
internal fun TitleCell(
    title: String,
    isTitleBold: Boolean,
    subtitle: String,
    isSubtitleVisible: Boolean,
    isChevronVisible: Boolean,
    iconRight: Int,
    chevronTint: Color,
    iconRightTint: Color?,
    isIconRightVisible: Boolean,
    backgroundColor: Color,
    onClickAction: (() -> Unit)?,
    isSeparatorVisible: Boolean,
) {
    // Without an action no clickable modifier is added, so the row does not react to taps.
    val click = if (onClickAction != null) Modifier.clickable(onClick = TitleCellClickAction(onClickAction)) else Modifier
    Layout(
        content = {
            BasicText(title, Modifier.layoutId(TEXT),
                TextStyle(fontSize = 16.sp, fontWeight = if (isTitleBold) FontWeight.Bold else FontWeight.Normal))
            if (isSubtitleVisible) {
                BasicText(subtitle, Modifier.layoutId(TEXT), TextStyle(fontSize = 14.sp, color = Color.Gray))
            }
            if (isIconRightVisible) {
                Image(painterResource(iconRight), null, Modifier.layoutId(END),
                    colorFilter = iconRightTint?.let { ColorFilter.tint(it) })
            }
            if (isChevronVisible) {
                BasicText("\u203A", Modifier.layoutId(END), TextStyle(fontSize = 24.sp, color = chevronTint))
            }
        },
        modifier = Modifier.background(backgroundColor).then(click).drawBehind {
            if (isSeparatorVisible) {
                // The line is centred half a pixel above the bottom edge, so its 1 dp stroke stays
                // within the cell's height.
                drawLine(Color.LightGray, Offset(0f, size.height - 0.5f), Offset(size.width, size.height - 0.5f), 1.dp.toPx())
            }
        },
    ) { measurables, constraints ->
        // The texts stack on the left, the icons sit on the right, all vertically centred.
        val padding = 16.dp.roundToPx()
        // Children may be as small as they like, up to the cell's maximum size.
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val ends = measurables.filter { it.layoutId == END }.map { it.measure(loose) }
        // Each end item reserves its width plus one padding. With 48 px padding, a 24 px icon and
        // a 12 px chevron reserve 132 px.
        val endsWidth = ends.sumOf { it.width + padding }
        val texts = measurables.filter { it.layoutId == TEXT }.map {
            // Texts get the width left after the end group and the two outer paddings, never below
            // zero. For example, a max of 1080 with ends of 132 and padding of 48 leaves 852. When
            // the width is unbounded they are measured loosely.
            it.measure(loose.copy(maxWidth = if (constraints.hasBoundedWidth) (constraints.maxWidth - endsWidth - 2 * padding).coerceAtLeast(0) else loose.maxWidth))
        }
        val textsHeight = texts.sumOf { it.height }
        // A bounded cell fills its full maximum width; otherwise it wraps the widest text plus the
        // end group and both paddings.
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth
            else padding + (texts.maxOfOrNull { it.width } ?: 0) + endsWidth + padding
        // The height is the taller of the text stack and the tallest end item, plus top and bottom
        // padding, clamped to the incoming constraints.
        val height = (maxOf(textsHeight, ends.maxOfOrNull { it.height } ?: 0) + 2 * padding).coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(width, height) {
            // The text stack is centred as one block, each text placed below the previous one.
            var y = (height - textsHeight) / 2
            texts.forEach { it.placeRelative(padding, y); y += it.height }
            var x = width
            // Ends are placed leftwards from the right edge in reverse order, so the last declared
            // one sits outermost, each centred vertically. placeRelative mirrors these positions
            // in right-to-left layouts.
            ends.asReversed().forEach { x -= padding + it.width; it.placeRelative(x, (height - it.height) / 2) }
        }
    }
}
