package com.facebook.react.bridge;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import java.util.ArrayList;
import java.util.Arrays;

public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.addAll(Arrays.asList(values));
        return array;
    }

    @Override
    public String getString(int index) {
        return (String) get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) get(index)).doubleValue();
    }
}
