package com.veltevia.toptenz.ranking;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Serializable so it can be passed in fragment arguments under "catalog_bean".
 */
public class CatalogBean implements Serializable {
    public String name = "";
    public String query = "";

    /** Parses a "name:query" pair; the fields stay empty when there is no name before the colon. */
    public static CatalogBean parse(String text) {
        CatalogBean catalog = new CatalogBean();
        if ((text != null) && (!TextUtils.isEmpty(text))) {
            int i = text.indexOf(":");
            // Index 0 (a leading colon) and -1 (no colon) both leave the object with empty fields.
            // The query keeps everything after the first colon, e.g. "E.T.:4" gives name "E.T."
            // and query "4".
            if (i > 0) {
                catalog.name = text.substring(0, i);
                catalog.query = text.substring(i + 1);
            }
        }
        return catalog;
    }
}
