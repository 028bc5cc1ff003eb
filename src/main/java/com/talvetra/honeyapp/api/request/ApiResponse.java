/*
 * Holds the outcome of one API call: the raw JSON, an error code and message, and the parsed bean.
 * Success is decided by ApiRequest.isSuccess on the stored code.
 */
package com.talvetra.honeyapp.api.request;

public class ApiResponse<T extends ApiBean> {

    private String responseJson;//返回json内容
    /**
     * Starts at -1 with a generic unknown-error message, so a response that is never filled in
     * keeps these values rather than zero and null.
     */
    private int errorCode = -1;//错误码
    private String errorMessage = "未知错误";//错误消息
    private T bean;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    public boolean isSuccess(){
        return ApiRequest.isSuccess(getErrorCode());
    }
}
