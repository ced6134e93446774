/*
 * Mutable record of one load request with public fields; the constructor sets requestId and
 * retryCount to -1 and url, response, tag and data to null, and total keeps Java's default 0.
 */
package com.veltevia.toptenz.model;

import com.veltevia.toptenz.imageloader.ImageTarget;

public class LoadRequest{
	public int requestId;
	public String url;
	public ImageTarget response;
	public int status;
	public int errorCode;
	public boolean cancelled;
	public boolean finished;
	public int retryCount;
	public String tag;
	public byte[] data;
	public int total;

	public LoadRequest()
	{
		this.requestId = -1;

		this.url=null;
		
		this.response=null;
		this.status = 0;
		this.errorCode = 0;
		this.cancelled = false;
		this.finished = false;
		this.retryCount = -1;
		this.tag = null;
		this.data = null;
	}
}
