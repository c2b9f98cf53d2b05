/*
 * Takes the venue number passed under "no" and adds it to the extras as "pkMstKaijo", together
 * with the drawing number found for that venue as "zumenId", before the parent image activity
 * starts with the updated Intent.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;

/**
 * ピン・ドロップした会場リストから会場図を表示できるアクティビティークラス
 */
public class PinDropMapActivity extends KaijoKaisaiSessionImageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //データを加工しKaijoKaisaiSessionImageActivityに引き継ぐ
        Bundle bMap = getIntent().getExtras();
        int iKaijoNum = bMap.getInt("no");

        bMap.putInt("pkMstKaijo", iKaijoNum);
        bMap.putInt("zumenId", getZumenNo(iKaijoNum));
        //新しいBundleをIntentにセットし直す
        getIntent().putExtras(bMap);

        // super.onCreate runs only after the extras are rewritten, so the parent already sees the
        // added keys.
        super.onCreate(savedInstanceState);
    }

    private int getZumenNo(int iKaijoNum) {
        //IDから図面か見つかればその図面を表示、見つからなかったら0。
        int zumenNo = KaijoKaisaiSessionImageActivity.getZumenNo(getApplicationContext(), iKaijoNum);
        // A lookup result of zero or below is normalized to 0.
        if (zumenNo <= 0) {
            zumenNo = 0;
        }

        return zumenNo;
    }
}
