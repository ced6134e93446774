package com.veltevia.toptenz.net.http;

/**
 * What each request type tells the connector: its body, its timeouts and whether upload progress
 * is reported.
 */
public interface RequestOptions {
	String getBody();

	/**
	 * Both timeouts are asked of each request type, so each type can set its own.
	 */
	int getConnectTimeout();

	int getReadTimeout();

	boolean isProgressEnabled();
}
