/*
 * Receives completed or cancelled async results with their request code, and supplies a Context.
 */
package jp.co.prineza.myschedule.network;

import android.content.Context;

public interface AsyncCallback<T> {
	void onComplete(HttpResult<T> result, int requestCode);
	void onCancelled(HttpResult<T> result, int requestCode);
	Context getAppContext();
}
