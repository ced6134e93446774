package com.veltevia.toptenz.i;

/**
 * Receives show and hide notifications.
 */
public interface ViewCallback
{
    public void onShow();

    public void onHide();
}
