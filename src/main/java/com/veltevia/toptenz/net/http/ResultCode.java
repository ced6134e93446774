package com.veltevia.toptenz.net.http;

/**
 * Outcome of one request: DEFAULT until the connector sets it, then the mapped HTTP status or the
 * kind of failure.
 */
public enum ResultCode {
	/**
	 * Reordering or inserting constants changes the ordinal of every constant after the change.
	 */
	DEFAULT, Succeed, Failed, ParamError, Timeout, NetworkError, NeedReRequst, UnAuthorized, BadRequest,
	Forbidden, NotFound, Conflict, InternalError, GZipError, ParseError, Canced
}
