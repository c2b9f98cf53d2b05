/*
 * A WorkManager worker that reads a registration type from its input data and runs the matching
 * push-registration helper. Type 2 refreshes all FCM registrations, type 3 runs the GCM setup, and
 * type 1 or any other value does nothing.
 */
package jp.co.prineza.myschedule.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasGCMUtils;

public class FCMRegisterWorker extends Worker {
    /** 登録種類 No Operation */
    public static final int TYPE_NONE = 1;
    /** 登録種類 MY Server */
    public static final int TYPE_MYSERVER = 2;
    /** 登録種類 GCM */
    public static final int TYPE_GCM = 3;

    /** タスク引数..登録種類別 1:No Operation, 2:MY Server, 3:GCM */
    public static final String REGISTRATION_TYPE = "registrationType";

    public FCMRegisterWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        // A missing key falls back to TYPE_NONE, and so does any value outside 2 and 3, which
        // matches no case and skips both helpers.
        int type = inputData.getInt(REGISTRATION_TYPE, TYPE_NONE);
        switch (type) {
            case TYPE_MYSERVER:
                FCMUtils.setOrUpdateAllFCM(getApplicationContext());
                break;
            case TYPE_GCM:
                OnePasGCMUtils.setGCM(getApplicationContext());
                break;
        }

        // Success is returned for every type, including the no-op one, so WorkManager never
        // schedules a retry from a returned result.
        return ListenableWorker.Result.success();
    }
}
