package com.drarefen.epos.extension.list

import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * The states that the block gives for each command, in order (none for a null list).
 */
fun List<Command>?.filterCommands(
    block: (commandName: String, params: List<CommandParameter>?) -> Array<DeviceState>
): List<DeviceState> = this?.flatMap { block(it.commandName, it.parameters).asList() } ?: emptyList()

fun <T> List<T>.getSafe(index: Int): T? = getOrNull(index)
