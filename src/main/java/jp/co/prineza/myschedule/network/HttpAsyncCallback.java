/*
 * Receives an async request's result and request code on completion or cancellation.
 */
package jp.co.prineza.myschedule.network;

public interface HttpAsyncCallback<T> {
	void onComplete(HttpResult<T> result, int requestCode);
	void onCancelled(HttpResult<T> result, int requestCode);
}
