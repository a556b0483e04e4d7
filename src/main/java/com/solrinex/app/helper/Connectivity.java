/*
 * A static helper that forwards the connectivity check to Utils, with no state of its own.
 */
package com.solrinex.app.helper;

import com.solrinex.app.util.Utils;

public abstract class Connectivity {

    /**
     * Same check as Utils.isNetworkConnected(): an active, connected network.
     */
    public static boolean isConnected() {
        return Utils.isNetworkConnected();
    }
}
