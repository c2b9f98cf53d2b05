package jp.co.prineza.myschedule.model;

import android.os.Bundle;

/**
 * 更新処理終了時のcallback interfaceです。
 */
interface MyResourceUpdateInterface {

    /**
     * 更新処理終了
     */
    void endOfUpdate(int TF, Bundle extras);
}
