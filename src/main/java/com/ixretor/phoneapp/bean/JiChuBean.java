/*
 * Serializable holder of three JBean lists named category, pcarea and sort; it carries in one
 * object the lists that CategoryBean and PcareaBean each hold alone, plus sort.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class JiChuBean implements Serializable {

   private ArrayList<JBean> category;

   private ArrayList<JBean> pcarea;

   private ArrayList<JBean> sort;

    public ArrayList<JBean> getCategory() {
        return category;
    }

    public ArrayList<JBean> getPcarea() {
        return pcarea;
    }

    public ArrayList<JBean> getSort() {
        return sort;
    }

    public void setCategory(ArrayList<JBean> category) {
        this.category = category;
    }

    public void setPcarea(ArrayList<JBean> pcarea) {
        this.pcarea = pcarea;
    }

    public void setSort(ArrayList<JBean> sort) {
        this.sort = sort;
    }
}
