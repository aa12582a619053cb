/*
 * Serializable wrapper around one JBean list named pcarea, shaped like CategoryBean but under a
 * different field name.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PcareaBean implements Serializable {

    private ArrayList<JBean> pcarea;

    public ArrayList<JBean> getPcarea() {
        return pcarea;
    }

    public void setPcarea(ArrayList<JBean> pcarea) {
        this.pcarea = pcarea;
    }
}
