/*
 * Read-only view of a request's URL, type, sort mode and enabled flag.
 */
package com.veltevia.toptenz.net.http;

public interface ConfigAccessor {
	String getUrl();
	int getType();
	int getSortMode();
	boolean isEnabled();
}
