/*
 * Lets GameViewHelper's owner rebuild views after onHide clears the parent group.
 */
package com.veltevia.toptenz.ranking;

public interface ViewResetListener {
    public void resetView();
}
