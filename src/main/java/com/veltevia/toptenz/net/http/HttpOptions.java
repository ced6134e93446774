/*
 * Base class for HTTP requests. Subclasses supply the URL, body, types, headers and parseResponse.
 * send records the listener, the report flag, the id and the params once, then starts the task on
 * the secondary pool for executor type 2 and on the primary pool otherwise. In the background,
 * buildRequest reads the getters, and HttpConnectorForApache.sendRequest runs with this object so
 * it can report progress. For executor type 1 non-raw responses the JSON is checked, and
 * parseResponse's result becomes the payload. Completion emits end progress (kind 3) and then
 * onResult. A cancellation instead produces a Canced response.
 */
package com.veltevia.toptenz.net.http;

import com.veltevia.toptenz.net.ResponseListener;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供网络请求的通用接口, 继承了异步基类.
 * <p>
 */
public abstract class HttpOptions extends BaseTask implements RequestOptions {

    /** 请求结果监听器 */
    private ResponseListener listener;

    /** 请求id */
    protected int requestId;

    /** 是否需要进展上报 */
    private boolean needReport = false;

    /** 是否发送过 */
    private boolean done = false;

    /** 是否已经发送 */
    private boolean sent;

    private Map params;
    
    /**
     * 检查json是否合规
     *
     * @param rr http返回的内容
     */
    private void checkJson(NetResponse rr) {
        // The check runs only for a non-blank body, executor type 1 and a non-raw response. A body
        // that is a JSON array such as "[1]" fails new JSONObject, so its state becomes
        // ParseError.
        String json = rr.getBody();
        if (!StringUtils.isBlank(json)
                && (getExecutorType() == 1)
                && (!isRawResponse())) {
            try {
                new JSONObject(json);
                rr.setCode(0);
                rr.setMessage("ok");
            } catch (JSONException e) {
                LogUtil.logError("HttpManager",
                        e.getMessage() + "json is:" + rr.getBody());
                rr.setState(ResultCode.ParseError);
            }
        }
    }

    /**
     * Start and end progress are sent only when needReport is set, while notifyResult is not gated
     * by it.
     */
    private void notifyStart() {
        // 通知请求开始
        if (null != listener && needReport) {
            listener.onProgress(0,
                    requestId, 0, 0);
        }
    }

    private void notifyEnd() {
        // 通知请求结束
        if (null != listener && needReport) {
            listener.onProgress(3, requestId,
                    0, 0);
        }
    }

    /**
     * 通过子类实现的函数填充一个httpRequest对象
     *
     * @return
     */
    private HttpRequestConfig buildRequest() {
        // Every getter is called here on the pool thread, so any subclass state they read must be
        // set before send.
        HttpRequestConfig httpRequest = new HttpRequestConfig();
        httpRequest.setUrl(getUrl());
        LogUtil.logDebug("HttpManager", "buildRequest geturl:" + httpRequest.getUrl());
        httpRequest.setBody(getBody());
        httpRequest.setRequestType(getRequestType());
        httpRequest.setExecutorType(getExecutorType());
        httpRequest.setHeaders(getHeaders());
        httpRequest.setRawResponse(isRawResponse());
        httpRequest.setNeedReport(needReport);
        httpRequest.setProgressEnabled(isProgressEnabled());
        return httpRequest;
    }

    /**
     * 业务执行,子类实现 <br>
     *
     * @param request 请求信息
     * @return
     */
    protected NetResponse doInBackground(Void... request) {
        notifyStart();
        HttpRequestConfig config = buildRequest();
        // Passing this lets the upload entity call notifyProgress while the body is written.
        NetResponse rr = HttpConnectorForApache.sendRequest(config, this);

        // Success and the listed HTTP error states go through the JSON check. The check can change
        // a Succeed state to ParseError, so a 200 response with malformed JSON is parsed below as
        // a failure. Other states skip the check.
        if(rr.getState() == ResultCode.Succeed || rr.getState() == ResultCode.BadRequest 
                || rr.getState() == ResultCode.UnAuthorized || rr.getState() == ResultCode.Forbidden
                || rr.getState() == ResultCode.NotFound|| rr.getState() == ResultCode.Conflict|| rr.getState() == ResultCode.InternalError ){
            //400和401错误都需要显示返回体, 交给业务层处理
            // 检查返回的json是否 合规
            checkJson(rr);
            LogUtil.logDebug("HttpManager", "doInBackground response.result code[" + rr.getCode() + "] result desc["+rr.getMessage() + "]");
            if (ResultCode.Succeed == rr.getState()) {
                LogUtil.logError("HttpManager", "doInBackground start handledata!");
                rr.setPayload(parseResponse(rr, true));
            } else {
                LogUtil.logError("HttpManager", "reponse code is not 200!");
                rr.setPayload(parseResponse(rr, false));
            }

        }

        else {
            // 返回不是http标准返回码
            LogUtil.logError("HttpManager", "reponse code is not 200!");
            rr.setPayload(parseResponse(rr, false));
        }
        return rr;
    }

    // 将通用参数转交给doInBackground(Void...)
    @Override
    protected Object doInBackground(Object... params) {
        // execute must receive a Void array, as send does with new Void[0]; any other array type
        // fails this cast.
        return doInBackground((Void[]) params);
    }


    /**
     * 子类实现,主要完成数据的解析和自定义修改
     *
     * @param rr
     * @param forSucceed
     * @return
     */
    public abstract Object parseResponse(NetResponse rr, boolean forSucceed);

    /**
     * 获取请求目标url,子类实现 <br>
     *
     * @return
     */
    public String getUrl() {
        return "";
    }

    /**
     * 通知网络进度
     *
     * @param step 0  表示发送进度 其他表示接收进度
     */
    public void notifyProgress(final int step, final long progress,
            final long total) {
        if (null != listener && needReport) {
            // Step 0 becomes kind 1 (send progress); any other step becomes kind 2 (receive
            // progress).
            if (step == 0) {
                listener.onProgress(1, requestId, progress,
                        total);
            }

            else {
                listener.onProgress(2, requestId,
                        progress, total);
            }
        }
    }

    /**
     * 通知http结果信息
     *
     * @param rr
     */
    protected void notifyResult(NetResponse rr) {
        if (null != listener && rr!=null) {
            listener.onResult(requestId, rr);
        }
    }


    /**
     * 发送网络请求。 UI线程调用，非阻塞。
     *
     * @param listener 请求监听器
     * @param needReport 是否需要进度汇报
     * @param requestID 请求ID
     */
    public void send(ResponseListener listener, boolean needReport,
            int requestID, HashMap params) {
        // done is reset before the sent check. A repeated send throws here before any field is
        // overwritten.
        done = false;
        if (sent) {
            throw new IllegalStateException(
                    "Cannot be sent: the send() method has already been executed (send() method can be executed only once)");
        }
        this.listener = listener;
        this.needReport = needReport;
        this.requestId = requestID;
        this.params = params;
        this.sent = true;
        try {
            // Executor type 2 maps to mode 1, the secondary pool; every other type maps to mode 0,
            // the primary pool.
            if (2 != getExecutorType()) {
                execute(0, new Void[0]);
            } else {
                
                    execute(1, new Void[0]);

            }

        } catch (Exception e) {
            // A failure to start, such as BaseTask's IllegalStateException, is logged and not
            // rethrown.
            LogUtil.logError("HttpManager", "httpmanager execute()"+e.getMessage());
        }

    }
    
    /**
     * @param result The result of the operation computed by {@link #doInBackground}.
     */
    @Override
    protected void onPostExecute(Object result) {
        // This runs on the pool thread through BaseTask.finish, with the NetResponse returned by
        // doInBackground.
        handleResult((NetResponse) result);
    }

    /**
     * 处理请求结果：通知主线程，回调子类函数
     */
    protected void handleResult(NetResponse rr) {
        super.onPostExecute(rr);
        // 通知请求结束
        notifyEnd();
        // 回调业务接口
        notifyResult(rr);
    }

    /**
     * 获取请求执行器类型， 默认为1.
     *
     * @return
     */
    public int getExecutorType() {
        return 1;
    }

    /**
     * 获取请求类型， 默认为1.
     *
     * @return
     */
    public int getRequestType() {
        return 1;
    }

    /**
     * 是否需要格式化Response, 默认不需格式化，直接往上层传递, 例如图片,不需要格式化
     *
     * @return true:不需要格式化 false 需要格式化
     */
    public boolean isRawResponse() {
        return false;
    }

    /**
     * cancel(false) does not interrupt a request already in flight. The worker then finishes, and
     * dispatchResult routes the result to onCancelled.
     */
    public boolean cancelRequest() {
        boolean isCancel;

        if (done) {
            isCancel = true;
        } else {
            isCancel = super.cancel(false);
        }

        return isCancel;
    }
    
    
    /**
     * Every request sends these two headers. A subclass can override this method to change the
     * list.
     */
    public List getHeaders() {

        List nameValuePairs = new ArrayList();

        nameValuePairs
                .add(new BasicNameValuePair(
                "Accept-Charset", "utf-8"));
        nameValuePairs.add(new BasicNameValuePair(
                "Accept", "*/*"));

        return nameValuePairs;
    }
    
    /**
     * When not done, this builds a response with state Canced, so the listener still gets onResult
     * after a cancellation. The end progress event still depends on needReport.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (!done) {
            notifyEnd();
            NetResponse rr = new NetResponse();
            rr.setState(ResultCode.Canced);
            notifyResult(rr);
        }
    }
}
