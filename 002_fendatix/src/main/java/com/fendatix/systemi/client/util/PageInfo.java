/*
 * Holds a page's URL and servant name, both fixed at construction, plus an index set later through
 * setIndex; toString prints all three.
 */
package com.fendatix.systemi.client.util;

import java.io.Serializable;
import java.net.URL;

/**
 * Meta data of a page: its URL, servant and index.
 */
public class PageInfo implements Serializable {

    URL url;

    String servant;

    /**
     * Stays 0 until setIndex is called.
     */
    int index;

    public PageInfo(URL url, String servant) {
        this.url = url;
        this.servant = servant;
    }

    public URL getUrl() {
        return url;
    }

    public String getServant() {
        return servant;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String toString() {
        return new StringBuffer().append("index:").append(index).append(
                ", servant:").append(servant).append(", url:").append(url).toString();
    }

}
