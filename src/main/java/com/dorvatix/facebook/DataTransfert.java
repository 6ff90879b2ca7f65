/*
 * Lazily created, process-wide singleton map for passing objects between components by string key.
 * Values stay until overwritten or until clearData empties every key. getString returns an empty
 * string for a missing key or for a value that is not a String.
 */
package com.dorvatix.facebook;

import java.util.HashMap;

public class DataTransfert {

    private static DataTransfert instance;
    private HashMap<String, Object> dataMap;

    private DataTransfert() {
        dataMap = new HashMap<>();
    }

    public static DataTransfert getInstance() {
        if (instance == null) {
            instance = new DataTransfert();
        }
        return instance;
    }

    public void setData(String key, Object data) {
        dataMap.put(key, data);
    }

    public Object getData(String key) {
        return dataMap.get(key);
    }

    public String getString(String key) {
        Object value = dataMap.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return "";
    }

    public void clearData() {
        dataMap.clear();
    }
}
