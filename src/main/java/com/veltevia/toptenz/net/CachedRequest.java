/*
 * Sends an HTTP request whose URL, body, types, progress flag and response parsing all come from a
 * RankingData. sendWithConfig must store the config before calling send, because the getters are
 * read when the background request is built. Without a config, each getter falls back to a fixed
 * default.
 */
package com.veltevia.toptenz.net;

import com.veltevia.toptenz.net.http.HttpOptions;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.rank.RankingData;

/**
 * 按RankingData定义的内容发送的http请求，并用其解析返回数据
 * 
 */
public class CachedRequest extends HttpOptions {


    /**
     * This is null until sendWithConfig. Every getter checks it, so calls made before sending
     * return the defaults.
     */
    private RankingData config = null;

    public CachedRequest() {
    }

    @Override
    public Object parseResponse(NetResponse response, boolean forSucceed) {
        Object result = null;
        // Only successful responses are parsed. A failure, a null body or a missing config leaves
        // the payload null.
        if (forSucceed) {
            String body = response.getBody();
            if (body != null && config != null) {
                result = config.parse(body);
            }
        }
        return result;
    }

    @Override
    public int getExecutorType() {
        // The executor type comes from getDefaultCount(). A value of 2 sends the task to the
        // secondary pool. The fallback of 1 matches the HttpOptions default, and only type 1 gets
        // the JSON check.
        return (config != null) ? config.getDefaultCount()
                : 1;
    }

    @Override
    public int getRequestType() {
        // The request type is taken from the config's getMaxPages(), or 0 without a config.
        return (config != null) ? config.getMaxPages() : 0;
    }

    @Override
    public String getUrl() {
        return (config != null) ? config.getUrl() : null;
    }

    /**
     * 按config定义的内容发送http请求
     * 
     * @param listener 请求返回监听器
     * @param config 定义请求的内容
     * @param requestId 请求id
     */
    public void sendWithConfig(ResponseListener listener, RankingData config,
            int requestId) {
        // The config must be non-null here, since getParams() is called on it at once. Because
        // send throws on a second call, each instance can be sent with only one config.
        this.config = config;
        super.send(listener, false, requestId, this.config.getParams());
    }

    @Override
    public String getBody() {
        // The request body is the config's getTitle() value.
        return (config != null) ? config.getTitle() : null;
    }

    @Override
    public int getConnectTimeout() {
        return 30 * 1000;
    }

    @Override
    public int getReadTimeout() {
        return 30 * 1000;
    }

    @Override
    public boolean isProgressEnabled() {
        return (config != null) ? config.isRefreshable()
                : false;
    }
}
