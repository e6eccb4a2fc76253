/*
 * Response callback that reports only failures: onError passes the error code to the dispatcher's
 * event handler when one is set, while responses and streamed bytes are ignored.
 */
package ralraro.session;

import ralraro.request.ResponseCallback;

class StatusCallback implements ResponseCallback {
    final PushDispatcher session;

    StatusCallback(PushDispatcher session) {
        this.session = session;
    }

    @Override
    public void onResponse(long reqSeq, int errcode, Object result, boolean cancel) {
    }

    @Override
    public void onError(long reqSeq, int errcode, String bizerr) {
        if (this.session.eventHandler != null) this.session.eventHandler.onError(errcode);
    }

    @Override
    public void onBytes(long reqSeq, boolean isLast, byte[] data) {
    }
}
