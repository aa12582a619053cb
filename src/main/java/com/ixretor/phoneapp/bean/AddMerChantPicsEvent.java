/*
 * Event object carrying a list of files; the constructor stores the list as given and the getter
 * returns that same reference.
 */
package com.ixretor.phoneapp.bean;

import java.io.File;
import java.util.ArrayList;

public class AddMerChantPicsEvent {

    public AddMerChantPicsEvent(ArrayList<File> files) {
        this.files = files;
    }

    private  ArrayList<File> files;

    public ArrayList<File> getFiles() {
        return files;
    }
}
