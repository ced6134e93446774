/*
 * Mutable result holder for one network exchange: a ResultCode state starting at DEFAULT, an
 * arbitrary payload object, raw bytes, a text body, a numeric code and a message. Each member is a
 * plain get or set with no checks, so unset fields read as null, or 0 for the code.
 */
package com.veltevia.toptenz.net.http;

public class NetResponse {

	private ResultCode state = ResultCode.DEFAULT;
	private Object payload = null;
	private byte[] data = null;
	private String body = null;
	int code;
	String message;
	
	public ResultCode getState() {
		return state;
	}
	
	public void setPayload(final Object payload) {
		this.payload = payload;
	}
	
	public void setBody(final String body) {
		this.body = body;
	}
	
	public void setData(final byte[] data) {
		this.data = data;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	public void setState(final ResultCode state) {
		this.state = state;
	}
	
	
	
	public String getBody() {
		return body;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public byte[] getData() {
		return data;
	}
	public Object getPayload() {
		return payload;
	}
	
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	
	
}
