package ralraro.trace;

/**
 * Callback for an upload's result, invoked once per upload on the worker thread.
 */
public interface UploadCallback {
    /**
     * 异步上传结果回调
     * @param isSuccess 上传结果成功或者失败
     */
    void onResult(boolean isSuccess);
}
