/*
 * Declares a public class with no fields, methods or supertype.
 */
package com.lorvivik.connexoon_terrace.wear;

public class ListenerServiceFromWear {
}
