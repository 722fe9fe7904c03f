// Stand-in for React Native, the JS host runtime, that a desktop JVM can't load (see README).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray {
    protected final List<Object> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public ReadableNativeMap getMap(int index) {
        return (ReadableNativeMap) values.get(index);
    }
}
