/*
 * Collects text fields and files in two insertion-ordered maps that JsonRequest reads when
 * building a multipart body. Putting the same key again replaces its value while keeping its
 * place, and putFile does the same as put with a file.
 */
package com.ixretor.phoneapp.net;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text fields and files for a multipart/form-data POST (JsonRequest), kept in the order put.
 */
public class RequestParams {

    private Map<String, String> stringParams = new LinkedHashMap<>();

    private Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        stringParams.put(key, value);
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    public void putFile(String key, File file) {
        put(key, file);
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
