/*
 * Holds one process-wide Otto event bus, created lazily under a lock, so posters and subscribers
 * share it.
 */
package com.syviria.ecnu.teacher.util;

import com.squareup.otto.Bus;

public class OttoBus extends Bus {

    private static OttoBus sOttoBus;

    public static synchronized OttoBus getInstance() {
        if (sOttoBus == null) {
            sOttoBus = new OttoBus();
        }

        return sOttoBus;
    }
}
