package jp.co.prineza.myschedule.onepas;

import jp.co.prineza.myschedule.model.NotificationBranchActivity;

/**
 * ワンパス通知からの起動を制御するアクティビティです。<br />
 */
public class OnePasNotificationBranchActivity extends NotificationBranchActivity {

}
