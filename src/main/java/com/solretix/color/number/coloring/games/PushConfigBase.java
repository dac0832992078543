/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.solretix.color.number.coloring.games;

public abstract class PushConfigBase {}
