/*
 * Chains a name-card logout and a login for the same type, request code and login id, reporting to
 * a listener. The requesting Context and the listener are held only through weak references, so if
 * either has been collected, the callbacks that need it do nothing.
 */
package jp.co.prineza.myschedule.namecard;

import android.content.Context;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.dto.Tuple3;

public class NameCardServerManager {

    /**
     * Weak references let the manager outlive an activity without keeping the activity or its
     * listener alive.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<OnNameCardServerPostListener> mListenerRef;

    /**
     * These mirror NameCardServer's codes, so callers can compare return values and tuple results
     * against either class.
     */
    public final static int ERROR = NameCardServer.ERROR;
    public final static int OK = NameCardServer.OK;
    public final static int NO_CONTROL_URL = NameCardServer.NO_CONTROL_URL;
    public final static int NO_INTERNET_CONNECTION = NameCardServer.NO_INTERNET_CONNECTION;

    public NameCardServerManager(Context context, OnNameCardServerPostListener listener) {
        mContextRef = new WeakReference<>(context);
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * The return value is only the start status of the logout request. The login's start status is
     * reported through the listener when it is not OK.
     */
    public int postLogoutLoginAsync(int type, int requestCode, String loginId) {
        Context c = getRequesterContext();
        if (c == null)
            return ERROR;

        int ret = NameCardServer.postLogoutAsync(c, new OnNameCardServerPostListener() {
            @Override
            public void onPreExecuteNameCardServer() {
                OnNameCardServerPostListener l = getNameCardPostListener();
                if (l != null)
                    l.onPreExecuteNameCardServer();
            }

            @Override
            public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> nameCardRequest, int requestCode) {
                // Login starts only after a parsed logout response whose server code is "200". The
                // outer listener is passed straight to postLoginAsync, so the login result reaches
                // it directly.
                if (nameCardRequest != null && nameCardRequest.first == OK && nameCardRequest.second.equals(NameCardServer.STATUS_CODE_OK)) {
                    Context c = getRequesterContext();
                    OnNameCardServerPostListener l = getNameCardPostListener();
                    if (c != null && l != null) {
                        int rtn = NameCardServer.postLoginAsync(c, l, type, requestCode, loginId);
                        // A login that cannot start is reported as (ERROR, "", "Auto login request
                        // error") under the same request code. If the context or listener has
                        // already been collected, nothing is reported.
                        if (rtn != OK)
                            callbackToOnPostExecuteNameCardServer(Tuple3.of(ERROR, "", "Auto login request error"), requestCode);
                    }
                } else {
                    // Any failed or non-200 logout result, including a null tuple, is forwarded
                    // unchanged and no login is attempted.
                    callbackToOnPostExecuteNameCardServer(nameCardRequest, requestCode);
                }
            }

            @Override
            public void onCancelledNameCardServer(Tuple3<Integer, String, String> nameCardRequest, int requestCode) {
                OnNameCardServerPostListener l = getNameCardPostListener();
                if (l != null)
                    l.onCancelledNameCardServer(nameCardRequest, requestCode);
            }

            private void callbackToOnPostExecuteNameCardServer(Tuple3<Integer, String, String> nameCardRequest, int requestCode) {
                OnNameCardServerPostListener l = getNameCardPostListener();
                if (l != null)
                    l.onPostExecuteNameCardServer(nameCardRequest, requestCode);
            }
        }, type, requestCode, loginId);

        return ret;
    }

    private Context getRequesterContext() {
        if (mContextRef != null)
            return mContextRef.get();

        return null;
    }

    private OnNameCardServerPostListener getNameCardPostListener() {
        if (mListenerRef != null)
            return mListenerRef.get();

        return null;
    }
}
