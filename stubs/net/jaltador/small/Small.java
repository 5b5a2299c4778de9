// Stand-in for the Small plug-in host library (net.jaltador.small), which cannot be had:
// only getContext(), answering the running Application.
package net.jaltador.small;

import android.app.ActivityThread;
import android.app.Application;

public class Small {
    public static Application getContext() {
        return ActivityThread.currentApplication();
    }
}
