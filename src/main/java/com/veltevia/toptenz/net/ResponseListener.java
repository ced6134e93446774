package com.veltevia.toptenz.net;

import com.veltevia.toptenz.net.http.NetResponse;

/**
 * 请求返回结果监听器
 * 
 */
public interface ResponseListener {

    /**
     * 进度通知
     * 
     * @param kind 当前进度类型（0 请求开始 1 发送进度 2 接收进度 3 请求结束）
     * @param requestID 请求的消息ID
     * @param progressBytes  当前进度字节数
     * @param totalBytes 总字节数
     */
    void onProgress(int kind, int requestID, long progressBytes, long totalBytes);

    /**
     * 请求结果通知
     * 
     * @param rr 请求结果
     */
    void onResult(int requestID, NetResponse rr);
}
