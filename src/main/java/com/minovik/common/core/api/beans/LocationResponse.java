/*
 * Holds a province, a city and a rectangle string from a location reply. getLatitudeOrLongitude
 * derives a center coordinate from that rectangle.
 */
package com.minovik.common.core.api.beans;

import com.minovik.common.core.utils.TextUtils;

public class LocationResponse {
    private String province;
    private String rectangle;
    private String city;

    public String getCity() {
        return city;
    }

    /**
     * Expects rectangle as two corners, each written as two comma-separated numbers, with a
     * semicolon between the corners. It returns "" when rectangle is empty or either split gives
     * other than two parts. Parts that are not numbers make parseFloat throw
     * NumberFormatException.
     */
    public String getLatitudeOrLongitude(boolean isLongitude) {
        if (TextUtils.isEmpty(rectangle)) {
            return "";
        }

        String[] location = rectangle.split(";");
        if (location.length != 2) {
            return "";
        }

        String[] location_top = location[0].split(",");
        String[] location_bottom = location[1].split(",");
        if (location_top.length != 2 || location_bottom.length != 2) {
            return "";
        }

        // Averages the chosen coordinate of the two corners, using index 1 when isLongitude is
        // true and index 0 otherwise. For example, "116,39;118,41" with true gives (39 + 41) / 2 =
        // 40.0.
        return String.valueOf((Float.parseFloat(location_top[isLongitude ? 1 : 0]) + Float.parseFloat(location_bottom[isLongitude ? 1 : 0])) / 2);
    }

    public String getProvince() {
        return province;
    }

    public String getRectangle() {
        return rectangle;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRectangle(String rectangle) {
        this.rectangle = rectangle;
    }

    @Override
    public String toString() {
        return "LocationResponse{" +
                "province='" + province + '\'' +
                ", rectangle='" + rectangle + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
