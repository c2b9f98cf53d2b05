/*
 * Pairs an int status with an optional typed result; the one-argument constructor leaves mResult
 * null.
 */
package jp.co.prineza.myschedule.network;

public class HttpStatusResult<T> {
    public int mStatus;
    public T mResult;

    private HttpStatusResult() {}

    public HttpStatusResult(int status) {
        mStatus = status;
    }

    public HttpStatusResult(int status, T result) {
        mStatus = status;
        mResult = result;
    }

}
