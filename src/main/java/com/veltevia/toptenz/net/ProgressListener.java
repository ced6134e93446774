package com.veltevia.toptenz.net;

import com.veltevia.toptenz.net.http.NetResponse;

/**
 * 进度监听器
 *
 */
public interface ProgressListener {
    
    /**
     * 进度通知
     *
     * @param stage  当前进度阶段
     * @param progressBytes 当前进度字节数
     * @param totalBytes 总字节数
     */
    void onProgress(int kind,int requestID,int stage,long progressBytes, long totalBytes);

    /**
     * 请求结果通知
     *
     * @param rr                 请求结果
     */
    void onResult(int kind,int requestID, NetResponse rr);
}
