/*
 * Stand-in for an outside start-up hook that BaseApplication.attachBaseContext calls: nothing in
 * the project says what it starts, so it returns.
 */
package startup;

import android.app.Application;

public class ApplicationInitializer {
    public static void init(Application application) {
    }
}
