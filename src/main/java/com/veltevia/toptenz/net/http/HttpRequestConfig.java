package com.veltevia.toptenz.net.http;

import com.veltevia.toptenz.i.StringUtils;

import java.util.List;

/**
 * Settings holder. The setRequestType and setExecutorType setters silently ignore out-of-range values and keep the
 * previous value, which starts at 0.
 */
public class HttpRequestConfig {
	
	private boolean enabled = false;
	private int sortMode = 0;
	private int type = 0;
	
	private String url;
	private String name;
	
	private boolean visible = false;
	
	private List items;
	
	private boolean flag;

	public String getPostContent() {
		return name;
	}

	public void setRequestType(int sortMode) {
		// Only 0 or 1 is accepted. For example, setRequestType(2) leaves the old value in place.
		if (sortMode >= 0 && sortMode <= 1)
			this.sortMode = sortMode;
	}

	public void setBody(String name) {
		this.name = StringUtils.stripDoubleSlashes(name);
	}

	public void setHeaders(List items) {
		this.items = items;
	}

	public void setRawResponse(boolean flag) {
		this.flag = flag;
	}

	public String getUrl() {
		return url;
	}

	public void setExecutorType(int type) {
		// Accepts 0 to 2. Any other value is dropped without an error.
		if (type >= 0 && type <= 2)
			this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setProgressEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getMethod() {
		return sortMode;
	}

	public void setNeedReport(boolean visible) {
		this.visible = visible;
	}

	public int getDataType() {
		return type;
	}

	public List getHeaders() {
		return items;
	}


	public boolean isByteResponse() {
		return flag;
	}

	public boolean shouldReportProgress() {
		return enabled;
	}

}
