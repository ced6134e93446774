/*
 * Downloads a URL and writes the raw response bytes to a file through FileCache. setUrl, setFile
 * and setListener must be called before send, because the background request reads them. Executor
 * type 2 makes send run the task on the secondary pool. Raw mode also makes HttpOptions skip its
 * JSON check.
 */
package com.veltevia.toptenz.net;

import com.veltevia.toptenz.cache.FileCache;
import com.veltevia.toptenz.imageloader.ImageTarget;
import com.veltevia.toptenz.net.http.HttpOptions;
import com.veltevia.toptenz.net.http.NetResponse;

import java.io.File;

/**
 * 文件下载请求类，将返回的字节写入指定文件
 * 
 */
public class FileDownloadRequest extends HttpOptions {

    private String url = null;

    private File file = null;

    private ImageTarget listener = null;

    public FileDownloadRequest() {
        super();
    }

    @Override
    public Object parseResponse(NetResponse response, boolean forSucceed) {
        // The file is written only on success, and only when both a target file and a body are
        // present. Failures write nothing.
        if (forSucceed) {
            if (file != null) {
                byte[] body = response.getData();
                if (body != null) {
                    FileCache.getInstance()
                            .writeBytes(file.getPath(), body);
                }
            }
        }
        // The ImageTarget is returned as the payload whether or not the write happened, so the
        // result callback always gets its target back.
        return listener;
    }

    @Override
    public int getExecutorType() {
        return 2;
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 30 * 1000;
    }

    @Override
    public int getReadTimeout() {
        // The read timeout is 60 s, twice the 30 s that CachedRequest uses.
        return 60 * 1000;
    }

    @Override
    public boolean isProgressEnabled() {
        return false;
    }

    @Override
    public boolean isRawResponse() {
        return true;
    }

    public void setListener(ImageTarget listener) {
        this.listener = listener;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
