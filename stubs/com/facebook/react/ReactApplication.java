package com.facebook.react;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import java.util.List;

/** The application lists the packages whose modules and view managers the host registers. */
public interface ReactApplication {
    List<ReactPackage> getPackages();
}
