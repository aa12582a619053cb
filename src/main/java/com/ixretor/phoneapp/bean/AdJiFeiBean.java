/*
 * Serializable holder pairing an id with a visit date, both kept as plain strings; it can be built
 * empty and filled through the setters, or filled at once by the two-argument constructor.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

public class AdJiFeiBean implements Serializable {

    private String  id;

    private String visitDate;

    public AdJiFeiBean(){}
    public AdJiFeiBean(String id, String visitDate) {
        this.id = id;
        this.visitDate = visitDate;
    }

    public String getId() {
        return id;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

}
