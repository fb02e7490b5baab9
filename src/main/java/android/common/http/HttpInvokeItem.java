package android.common.http;

import android.common.json.JsonUtility;

import org.json.JSONObject;

/**
 * @brief HttpInvokeItem HTTP请求的参数和返回结果的数据结构
 */
public class HttpInvokeItem {
    
	/**
	 * @brief HttpInvokeItemStandardOutput 标准的Http接口返回
	 */
    public static class HttpInvokeItemStandardOutput{
        /**
         * @brief code HTTP返回码代表的含义
         */
        public long code = 0;
        /**
         * @brief description 描述
         */
        public String description ="";
    }
    
    private String _relativeUrl = ""; // 相对路径，如/mail/getMails
    private String _method = "GET"; // HTTP METHOD 如POST、GET
    private String _requestBody = "";
    private String _responseBody = "";
    private boolean _firstTimeRun = true;
    private boolean _isNeedToken = true;
    /**
     * Milliseconds; 20000 is 20 seconds unless setTimeout changes it.
     */
    private int _timeout = 20000;
    private Object _resultObject = null;
    private boolean _isHttps = false;

    /**
     * @brief canBeCached 返回当前HTTP请求是否可以被缓存
     * @return
     */
    public boolean canBeCached(){
        // Only an exact, case-sensitive "GET" is cacheable; "get" or "POST" is not.
        return _method.equals("GET");
    }
    /**
     * @brief getCacheKey 返回当前HTTP请求所代表的key
     * @return
     */
    public String getCacheKey(){
        // A GET key is the relative URL alone, so the body is ignored. Other methods join method,
        // URL, a space and the body: POST "/a" with body "{}" gives "POST/a {}". Neither form
        // includes _isHttps.
        return _method.equals("GET") ? _relativeUrl : _method + _relativeUrl + " " + _requestBody;
    }
    /**
     * @brief isNeedToken 是否需要添加TOKEN
     * @return true需要添加，false不需要添加
     */
    public boolean isNeedToken() {
        return _isNeedToken;
    }
    /**
     * @brief setNeedToken 设置是否需要添加TOKEN
     */
    public void setNeedToken(boolean isNeedToken) {
        _isNeedToken = isNeedToken;
    }

    /**
     * @brief getMethod 返回HTTP请求类型
     * @return
     */
    public final String getMethod() {
        return _method;
    }

    /**
     * @brief setMethod 设置HTTP请求类型
     * @param method 如GET、POST、DELETE等
     */
    public final void setMethod(String method) {
        _method = method;
    }

    /**
     * @brief getRelativeUrl 返回HTTP请求的相对路径
     * @return  相对路径，如/mail/getMails
     */
    public final String getRelativeUrl() {
        return _relativeUrl;
    }

    /**
     * @brief setRelativeUrl 设置HTTP请求的相对路径
     * @param 相对路径，如/mail/getMails
     */
    public final void setRelativeUrl(String url) {
        _relativeUrl = url;
    }

    /**
     * @brief getRequestBody 返回HTTP请求的参数
     * @return  HTTP请求的参数字符串，格式为String
     */
    public final String getRequestBody() {
        return _requestBody;
    }

    /**
     * @brief setTimeout 设置HTTP请求的超时时间
     * @param 本次HTTP请求的超时时间，单位为毫秒
     */
    public final void setTimeout(int timeout)
    {
    	_timeout = timeout;
    }
    
    /**
     * @brief getTimeout 取HTTP请求的超时时间
     * @return 获得HTTP超时时间，单位为毫秒
     */
    public final int getTimeout()
    {
    	return _timeout;
    }
    
    /**
     * @brief setRequestBody 设置HTTP请求的参数
     * @param 本次HTTP请求的参数字符串，格式为Json
     */
    public final void setRequestBody(String requestBody) {
        _requestBody = requestBody;
    }
    
    /**
     * @brief isFirstTimeRun 返回本次请求是否是首次执行
     * @return  true首次执行，false不是首次执行
     */
    public final boolean isFirstTimeRun() {
        return _firstTimeRun;
    }
    
    /**
     * @brief setFirstTimeRun 设置本次请求是否是首次执行
     * @param firstTimeRun  本次请求是否是首次执行
     */
    public final void setFirstTimeRun(boolean firstTimeRun) {
        _firstTimeRun = firstTimeRun;
    }
    
    /**
     * @brief setResponseBody 设置HTTP返回字符串
     * @param responseBody  HTTP返回的Json格式字符串
     */
    public final void setResponseBody(String responseBody) {
        _responseBody = responseBody;
    }
    
    /**
     * @brief getResponseBody 获取设置过的Http返回字符串
     * @return Json格式字符串
     */
    public final String getResponseBody(){
        return _responseBody;
    }
    
    /**
     * Package-private, so only classes in this package set the result.
     */
    final void setResultObject(Object resultObject) {
        _resultObject = resultObject;
    }

    public final Object getResultObject() {
        return _resultObject;
    }
    
    /**
     * Parses whatever body was last set and stores the result. If parsing throws, the previous
     * result object is kept and the exception reaches the caller.
     */
    final void deserializeResult() throws Exception {
        // 不处理错误的情况
        String json = getResponseBody();
        Object obj = deserializeResult(json);
        setResultObject(obj);
    }

    /**
     * @brief deserializeResult 反序列化HTTP返回字符串为特定的数据结构
     * @param json
     * @return
     * @throws Exception
     */
    protected Object deserializeResult(String json) throws Exception {
        // A body that is not a JSON object makes jsonRoot null, and the next line then throws out
        // of this method.
        JSONObject jsonRoot = JsonUtility.parseToJsonObject(json);
        HttpInvokeItemStandardOutput responseModel = new HttpInvokeItemStandardOutput();
        // Keys are case-sensitive. A missing or non-numeric "Code" gives 0, and a missing
        // "Description" gives an empty string.
        responseModel.code = jsonRoot.optInt("Code");
        responseModel.description = jsonRoot.optString("Description");
        return responseModel;
    }

    public boolean isHttps() {
        return _isHttps;
    }

    
    public void setHttps(boolean _isHttps) {
        this._isHttps = _isHttps;
    }
}
