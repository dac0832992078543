/*
 * Reports which button of the push alert dialog was pressed.
 */
package com.solretix.color.number.coloring.games;

public interface AndroidLocalPushListener {

    void OnPushAlertClicked(boolean openSettings);

}
