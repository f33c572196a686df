/*
 * Shows a long toast, in the chosen language, saying the server can't be reached.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.widget.Toast;

public final class ConnectionUi {
    private ConnectionUi() {
    }

    public static void unavailable(Activity activity) {
        Toast.makeText(activity, IgIntegration.text("无法连接服务器，请检查网络后重试。",
                "Unable to reach the server. Check the network and try again."), Toast.LENGTH_LONG).show();
    }
}
