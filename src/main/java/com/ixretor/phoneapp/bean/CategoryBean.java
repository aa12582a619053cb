/*
 * Serializable wrapper holding one list of JBean entries under the name category, with a plain
 * getter and setter.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryBean implements Serializable {

    private ArrayList<JBean> category;

    public ArrayList<JBean> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<JBean> category) {
        this.category = category;
    }
}
