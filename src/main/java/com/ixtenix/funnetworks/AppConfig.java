/*
 * Exposes a fixed build type, 2, through a static getter.
 */
package com.ixtenix.funnetworks;

public class AppConfig {

    private static final int O7_BUILD_TYPE = 2;

    public static int getO7BuildType() {
        return O7_BUILD_TYPE;
    }
}
