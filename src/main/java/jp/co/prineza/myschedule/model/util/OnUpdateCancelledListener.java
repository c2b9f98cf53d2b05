/*
 * Lets a caller be polled for whether an update was cancelled.
 */
package jp.co.prineza.myschedule.model.util;

public interface OnUpdateCancelledListener {
    public boolean isUpdateCancelled();
}
