package com.veltevia.toptenz.net.http;

import com.veltevia.toptenz.i.StringUtils;

import java.util.List;

/**
 * Settings holder. The sortMode and type setters silently ignore out-of-range values and keep the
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

	public String getName() {
		return name;
	}

	public void setSortMode(int sortMode) {
		// Only 0 or 1 is accepted. For example, setSortMode(2) leaves the old value in place.
		if (sortMode >= 0 && sortMode <= 1)
			this.sortMode = sortMode;
	}

	public void setName(String name) {
		this.name = StringUtils.stripDoubleSlashes(name);
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getUrl() {
		return url;
	}

	public void setType(int type) {
		// Accepts 0 to 2. Any other value is dropped without an error.
		if (type >= 0 && type <= 2)
			this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getType() {
		return type;
	}

	public List getItems() {
		return items;
	}


	public boolean isFlag() {
		return flag;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
