// Stand-in for React Native, the JS host runtime, that a desktop JVM can't load (see README).
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray {
    public void pushMap(ReadableMap map) {
        values.add(map);
    }
}
