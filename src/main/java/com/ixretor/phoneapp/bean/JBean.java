package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category, area or sort entry; children holds the next level and is null when there is none.
 */
public class JBean implements Serializable {

    private ArrayList<JBean> children;

    private String id;

    private String name;

    public ArrayList<JBean> getChildren() {
        return children;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setChildren(ArrayList<JBean> children) {
        this.children = children;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
