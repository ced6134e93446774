/*
 * Callback that ConnectionChangedReceiver calls with the new network-type code after a change.
 */
package com.veltevia.toptenz.net;

public interface NetworkTypeListener {

    void onNetworkTypeChanged(int newNetworkType);
}
