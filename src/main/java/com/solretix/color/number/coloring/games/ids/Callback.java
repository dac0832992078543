/*
 * Single-method callback that receives one non-null result.
 */
package com.solretix.color.number.coloring.games.ids;

import androidx.annotation.NonNull;

public interface Callback<T> {
    void onComplete(@NonNull T result);
}
