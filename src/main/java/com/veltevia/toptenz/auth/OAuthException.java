package com.veltevia.toptenz.auth;

/**
 * 鉴权异常
 * 
 */
public class OAuthException extends Exception {

    private int code; // 错误码

    /**
     * 异常构造函数
     * 
     * @param errorCode 错误码
     * @param exception nested Exception
     */
    public OAuthException(int errorCode, Exception exception) {
        // The nested exception is kept as the cause; code holds the numeric error code.
        super(exception);
        this.code = errorCode;
    }
}
