/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.comm.pi;

import java.util.Collections;
import java.util.Map;

/** What an ad is bound to; the stand-in's ads are plain pictures (pattern 1). */
public class AdData {

    public int getAdPatternType() {
        return 1;
    }

    public String getECPMLevel() {
        return "";
    }

    /**
     * Fixed text here; the SDK returns the bound ad's own title and description.
     */
    public String getDesc() {
        return "GDT stand-in ad";
    }

    public int getECPM() {
        return -1;
    }

    public String getTitle() {
        return "GDT stand-in ad";
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }

    public int getVideoDuration() {
        return 0;
    }
}
