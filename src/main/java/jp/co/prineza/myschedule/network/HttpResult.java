/*
 * Carries an outcome: each public constructor sets data or exception, leaving the other null.
 */
package jp.co.prineza.myschedule.network;

public class HttpResult<T> {
    public Exception mException;
    public T mData;

    private HttpResult() {}

    public HttpResult(T data) {
        mData = data;
    }

    public HttpResult(Exception exception) {
        mException = exception;
    }
}
