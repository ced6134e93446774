/*
 * Links one request code to the view showing a BitmapHolder's bitmap; a null target marks a
 * placeholder.
 */
package com.veltevia.toptenz.ui;

class BindingEntry {
	public int code = -1;

	public Object target = null;

	final BitmapHolder owner;

	public BindingEntry(BitmapHolder holder, int uniqueCode, Object viewHolder) {
		this.owner = holder;

		this.code = -1;
		this.target = null;

		this.code = uniqueCode;
		this.target = viewHolder;
	}
}
