/*
 * Receives taps on a ranking row's two buttons, with the row's record, catalog and position.
 */
package com.veltevia.toptenz.ranking;

import com.veltevia.toptenz.model.PlayerRecord;

public abstract interface ItemActionListener {
    public abstract void onItemPrimaryAction(PlayerRecord info, CatalogBean catalog, int index);

    public abstract void onItemSecondaryAction(PlayerRecord info, CatalogBean catalog, int index);

}
