package com.lorvivik.drarefen.interfaces;

/**
 * Marks a class that finds resources (labels and pictures) by name.
 */
public interface IResourceName {
}
