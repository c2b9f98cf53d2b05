/*
 * Holds state shared across the app's activities: a four-thread executor and a main-looper Handler
 * that activities pass to background work such as PDF downloads, a flag that is set when the UI is
 * hidden, and a set of event codes. onTrimMemory releases the shared database helper once the UI
 * leaves the screen. The event-code helpers ignore empty codes, returning false for them.
 */
package jp.co.prineza.myschedule.model;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class MyScheduleApplication extends Application {

    /**
     * Passed with mainHandler to HttpFileDownloadAsync, so downloads run on these four threads.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * An async Handler's messages are not held back by the main looper's sync barriers.
     */
    public Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    /**
     * True at startup and after each TRIM_MEMORY_UI_HIDDEN; nothing in this class clears it.
     */
    public boolean mHasUIHidden;

    private Set<String> mUpdatedEventCodeSet;

    @Override
    public void onCreate() {
        super.onCreate();

        mUpdatedEventCodeSet = new HashSet<>();
        mHasUIHidden = true;
    }

    /**
     * Returns true only when the code is newly added; a duplicate or an empty code returns false.
     */
    public boolean addEvent(String eventCode) {
        boolean ret = false;
        try {
            if (!StringUtils.isEmpty(eventCode)) {
                ret = mUpdatedEventCodeSet.add(eventCode);
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden level releases the database helper; other trim levels do nothing
        // extra here.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            CommonDBHelper.release();
            mHasUIHidden = true;
        }
    }

    /**
     * Returns true only when the code was present and has been removed.
     */
    public boolean removeEvent(String eventCode) {
        boolean ret = false;
        try {
            if (!StringUtils.isEmpty(eventCode)) {
                ret = mUpdatedEventCodeSet.remove(eventCode);
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    public boolean containsEvent(String eventCode) {
        boolean ret = false;
        try {
            if (!StringUtils.isEmpty(eventCode)) {
                ret = mUpdatedEventCodeSet.contains(eventCode);
            }
        } catch (Exception ignore) {
        }
        return ret;
    }
}
