/*
 * Holds timing constants for beacon scanning and picks the device-dependent values once, when the
 * class is initialized. The upper-cased device model is matched against two prefixes to set
 * NEED_LESCAN_RECOVERY. That flag chooses the beacon expiry time and decides whether the getters
 * return rotating values or -1. The two getters cycle through their arrays with separate static
 * counters, and the sweep getter advances the restart-delay counter too. Static fields initialize
 * in declaration order, so MODEL must stay above NEED_LESCAN_RECOVERY, and that flag above the
 * constants derived from it.
 */
package jp.selnerex.android.ble.beacon;

import android.os.Build;
import android.os.SystemClock;

/**
 * SDKの設定値を集約したクラスです。<br>
 *
 * 端末によって動作を変える必要がある値もここで決定します。
 */
class SdkConfig {

    private static final String LOG_TAG = "BeaconSdk";
    private static final String LOG_NAME = SdkConfig.class.getSimpleName() + ".";
    private static final boolean VERBOSE = false;
    private static final boolean DEBUG = false;

    /** 本来の時間単位であるMilliSeconds以外の時刻単位 */
    private static final long TIMEUNIT_SEC  = 1000L;
    /**
     * Derived units: 60000 ms per minute and 3600000 ms per hour, so the auto-stop timeout is
     * 1800000 ms.
     */
    private static final long TIMEUNIT_MIN  = 60L * TIMEUNIT_SEC;
    private static final long TIMEUNIT_HOUR = 60L * TIMEUNIT_MIN;

    /** 大文字に変換した端末のモデル名 */
    private static final String MODEL = Build.MODEL.toUpperCase();

    /** 端末が"Nexus 4"かどうか */
    public static boolean isNexus4() {
        // MODEL is already upper-cased, so this prefix test ignores the case of Build.MODEL.
        return MODEL.startsWith("NEXUS 4");
    }

    /** 端末が"Nexus 7"かどうか */
    public static boolean isNexus7() {
        return MODEL.startsWith("NEXUS 7");
    }

    /**
     * 上記二種類のデバイスの場合、LE Scanの再起動による回復処理が必要です.
     */
    private static final boolean shouldLeScanRecovery() {
        // Evaluated once, from the static initializer of NEED_LESCAN_RECOVERY.
        return isNexus4() || isNexus7();
    }

    /** true: LE Scanの回復処理を行う端末です. */
    public static final boolean NEED_LESCAN_RECOVERY = shouldLeScanRecovery();

    /**
     * LE Scanのコールバック待ち時間<br> (value: msec) <br>
     *
     * <p>
     * コールバック待ち時間をわざと不規則にしています。<br>
     * 呼び出しごとに順番に切り替えて使用します.<br>
     * <p>
     *
     * @see #getLeScanCallbackTimeout()
     */
    static final long[] LESCAN_CALLBACK_TIMEOUT = {
            SdkConfig.TIMEUNIT_SEC * 4 / 5,
            SdkConfig.TIMEUNIT_SEC,
            SdkConfig.TIMEUNIT_SEC * 7 / 10,
            SdkConfig.TIMEUNIT_SEC * 6 / 5,
            SdkConfig.TIMEUNIT_SEC * 11 / 10,
    };

    /** Index for LESCAN_CALLBACK_TIMEOUT. */
    private static volatile int sLeScanCallbackTimeoutCounter = -1;

    /**
     * 再走査をする間隔 <br> (value: msec)<br>
     *
     * @see #getLeScanRestartDelay()
     */
    static final long[] LESCAN_RESTART_DELAY = {
            SdkConfig.TIMEUNIT_SEC / 5,
            SdkConfig.TIMEUNIT_SEC * 7 / 100,
            SdkConfig.TIMEUNIT_SEC * 13 / 100,
            SdkConfig.TIMEUNIT_SEC * 11 / 100,
    };

    /** Index for LESCAN_RESTART_DELAY. */
    private static volatile int sLeScanRestartDelayCounter = -1;

    /**
     * LE Scanを自動停止するまでの時間 (30 min)
     */
    public static final long LESCAN_AUTOSTOP_TIMEOUT = SdkConfig.TIMEUNIT_HOUR / 2;

    /**
     * モニタリングの有効期限 (value: msec)
     */
    public static final long MONITORING_EXPIRATION_TIMEOUT = 10000L;
    /** リージョンの状態要求のタイムアウト (value: msec) */
    public static final long REGION_REQUEST_STATE_TIMEOUT = 3000L;

    /**
     * 1000 / 5 = 200 ms, equal to the first entry of LESCAN_RESTART_DELAY.
     */
    private static final long LESCAN_RESTART_DELAY_DEFAULT = 1000L / 5L;

    /**
     * Equal to the first entry of LESCAN_CALLBACK_TIMEOUT, four fifths of a second.
     */
    private static final long LESCAN_CALLBACK_TIMEOUT_DEFAULT = 800L;

    /**
     * ビーコンが存在するかを判定する時間間隔
     */
    public static final long BEACON_SWEEP_INTERVAL = MONITORING_EXPIRATION_TIMEOUT / 10L;

    /**
     * <p>
     * ビーコンの有効時間です。
     * </p>
     * <p>
     * LE Scanの回復処理が必要な端末では20秒、それ以外では10秒です。
     * </p>
     * <p>
     * {@link SdkConfig#MONITORING_EXPIRATION_TIMEOUT}とは<br>
     * 性質が違うので注意してください。<br>
     * </p>
     */
    public static final long BEACON_EXPIRED_TIME = (NEED_LESCAN_RECOVERY ? 20 : 10) * SdkConfig.TIMEUNIT_SEC;
    /**
     * ビーコンのproximityのタイムアウト
     */
    public static final long BEACON_PROXIMITY_TIMEOUT = BEACON_EXPIRED_TIME - 9000L;

    /**
     * <p>
     * {@link android.os.SystemClock#elapsedRealtime()}のラッパーです。
     * </p>
     *
     * @return elapsed milliseconds
     */
    public static long elapsedRealtime() {
        // Milliseconds since boot, counting deep sleep, so intervals measured with it are
        // unaffected by wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    /**
     * {@link #NEED_LESCAN_RECOVERY}が有効な場合は、Indexを更新して次の待ち時間を返します.<br>
     * 無効な場合は-1を返します.
     *
     * @see #LESCAN_CALLBACK_TIMEOUT
     */
    public static final long getLeScanCallbackTimeout() {
        // Returns -1 on devices that need no recovery, leaving the counter untouched.
        if (!NEED_LESCAN_RECOVERY) {
            return -1L;
        }
        // The counter starts at -1, so the first call uses index 0 (800 ms), then 1000, 700, 1200
        // and 1100 ms, and the sixth call wraps back to 800.
        sLeScanCallbackTimeoutCounter = ++sLeScanCallbackTimeoutCounter % LESCAN_CALLBACK_TIMEOUT.length;
        return LESCAN_CALLBACK_TIMEOUT[sLeScanCallbackTimeoutCounter];
    }

    /**
     * {@link #NEED_LESCAN_RECOVERY}が有効な場合は、Indexを更新して次の間隔を返します.<br>
     * 無効な場合は-1を返します.
     *
     * @see #LESCAN_RESTART_DELAY
     */
    public static final long getLeScanRestartDelay() {
        if (!NEED_LESCAN_RECOVERY) {
            return -1L;
        }
        // Same rotation over four entries: 200, 70, 130 and 110 ms, then back to 200.
        sLeScanRestartDelayCounter = ++sLeScanRestartDelayCounter % LESCAN_RESTART_DELAY.length;
        return LESCAN_RESTART_DELAY[sLeScanRestartDelayCounter];
    }

    public static final long getLeScanCallbackTimeoutInSweep() {
        // Each call advances the restart-delay counter shared with getLeScanRestartDelay and adds
        // 900 ms, so the first call gives 200 + 900 = 1100 ms; without recovery it returns -1.
        return NEED_LESCAN_RECOVERY
                ? SdkConfig.getLeScanRestartDelay() + 900
                : -1L;
    }
}
