/*
 * Single access point that returns the engine implementation, the TuringEngine singleton.
 */
package com.minovik.common.admore;

import com.minovik.common.admore.v2.TuringEngine;

public class EngineWrapperHelper {
    public static EngineInterface getEngine() {
        return TuringEngine.get();
    }
}
