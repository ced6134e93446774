/*
 * Parses a CRLF-separated server reply of the form "[common]", "result=N", "time=T" into a
 * PostResult, returning null for an empty reply or a wrong header or key prefix.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import com.veltevia.toptenz.i.LogUtil;

/**上传结果*/
public class PostResult {
	/**服务器时间*/
	public long time = 0;
	/**结果码*/
	public int result = 0;

	static PostResult parse(String src) {
		if (TextUtils.isEmpty(src)) { return null; }
		String[] lines = src.split("\r\n");
		PostResult ret = new PostResult();
		// A reply with fewer than three lines yields a result with both fields 0 rather than null,
		// and an unparsable number is logged and leaves its field 0.
		if (lines == null || lines.length < 3) { return ret; }
		if (!lines[0].equals("[common]") || !lines[1].startsWith("result=")) {
			return null;
		}
		String result = lines[1].substring("result=".length()).trim();
		try {
			ret.result = Integer.parseInt(result);
		} catch (NumberFormatException e) {
			LogUtil.log("KHttpPoster", e);
		}
		if (!lines[2].startsWith("time=")) { return null; }
		String time = lines[2].substring("time=".length()).trim();
		try {
			ret.time = Long.parseLong(time);
		} catch (NumberFormatException e) {
			LogUtil.log("KHttpPoster", e);
		}
		return ret;
	}
}
