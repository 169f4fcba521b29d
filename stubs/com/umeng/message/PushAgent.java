// Stand-in for UMeng push (com.umeng.sdk:push 4.2.0). The served AAR cannot run on a JVM: its
// classes carry no stack map frames and fail bytecode verification as they load. A push service
// is not rebuilt here: this stand-in holds only the member the app calls, and does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Marks the app as started for push statistics; no push service runs here. */
    public void onAppStart() {
    }
}
