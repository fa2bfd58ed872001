package com.lorvivik.connexoon.sendable;

/**
 * Marks a screen that writes an action group's metadata (see ActionGroupMetaDataParser).
 */
public interface IMetaData {
}
