/*
 * Says which type a CUID value has; NULL means none is known.
 */
package com.solretix.color.number.coloring.games.ids;

public enum CUIDType {
    GAID, UUID, IDFA, IDFV, NULL
}
