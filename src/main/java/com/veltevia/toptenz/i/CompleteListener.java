/*
 * Single-method callback that ViewUtil.init invokes once its setup has finished.
 */
package com.veltevia.toptenz.i;

public interface CompleteListener {
	public void onComplete();
}
