// Stand-in for Samsung's licence check (Zirconia): there is no licence server, so every check is
// refused.
package com.samsung.zirconia;

import android.content.Context;

public class Zirconia {

    private b listener;

    public Zirconia(Context context) {
    }

    public void setLicenseCheckListener(b listener) {
        this.listener = listener;
    }

    /** Answers at once, on the calling thread: b(), not licensed. */
    public void checkLicense(boolean arg0, boolean arg1) {
        listener.b();
    }
}
