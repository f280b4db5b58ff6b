/*
 * Stand-in for the Cocos engine's JS bridge: there is no JS engine here, so every script handed
 * back to JS is printed and kept, where the host runner and the tests read it.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> EVALUATED = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        EVALUATED.add(script);
        System.out.println("[js] " + script);
        // Always 1 here; the engine's result depends on evaluating the script.
        return 1;
    }
}
