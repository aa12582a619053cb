/*
 * Event object carrying a string-to-string map; the constructor stores the map reference and the
 * getter returns it as is.
 */
package com.ixretor.phoneapp.bean;

import java.util.Map;

public class GetLocationEvent {

    public GetLocationEvent(Map<String,String> locationMap) {
        this.locationMap = locationMap;
    }

    private Map<String,String> locationMap;


    public Map<String, String> getLocationMap() {
        return locationMap;
    }
}
