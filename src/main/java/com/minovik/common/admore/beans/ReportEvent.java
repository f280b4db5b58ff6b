/*
 * Source-retained string constants naming ad and ad-source report events; because they exist only
 * at compile time, any string passes at runtime.
 */
package com.minovik.common.admore.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReportEvent {
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        String AD_REQUEST = "ad_request";
        String AD_HIT = "ad_hit";
        String AD_SOURCE_REQUEST = "ad_source_request";
        String AD_SOURCE_HIT = "ad_source_hit";
        String AD_SOURCE_SHOW = "ad_source_show";
        String AD_SOURCE_SHOW_SUCCESS = "ad_source_show_success";
        String AD_SOURCE_CLICK = "ad_source_click";
        String AD_SOURCE_TIME_COST = "ad_source_time_cost";
        String DEU = "deu";
    }
}
