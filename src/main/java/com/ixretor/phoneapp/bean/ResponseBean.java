/*
 * Envelope for a server reply: a status code, a Gson JsonElement payload left unparsed, a message
 * and debug text. The code string drives three checks, and msg is reachable under two getter and
 * setter names.
 */
package com.ixretor.phoneapp.bean;

import com.google.gson.JsonElement;

public class ResponseBean {
    /**
     * Starts as an empty string so the checks below return false instead of throwing when code is
     * never set; code must not be null for them.
     */
    private String code = "";

    private JsonElement data;

    private String msg = "";

    private String debug = "";

    public String getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }

    public String getDebug() {
        return debug;
    }

    public String getMessage() {
        return msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isNoData() {
        return code.equals("F00001");
    }

    public boolean isOutToken() {
        return code.equals("11111");
    }

    /**
     * Any code beginning with "0" counts as success, e.g. "0" or "000"; the empty default does
     * not.
     */
    public boolean isSuccess() {
        return code.startsWith("0");
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
