/*
 * Notified with the chosen catalog and its position in the list.
 */
package com.veltevia.toptenz.ranking;

public interface CatalogSelectListener {
    void onCatalogSelected(CatalogBean catalog, int position);
}
