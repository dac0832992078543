/*
 * Status codes paired with each identifier returned by IDs.
 */
package com.solretix.color.number.coloring.games.ids;

public enum IDsError {
    NOT_ERR, NOT_INIT, NOT_GOT, INIT_ERR
}
