/*
 * Scrolls the login screen toward the mail address field when the visible height is shorter than
 * the bottom of the forgot-password link, reading view positions at run time.
 */
package jp.co.prineza.myschedule.model;

import android.view.View;
import android.widget.ScrollView;

class ScrollMailAddressRunnable implements Runnable {
    final LoginActivity activity;
    final int scrollVBottom, scrollVTop;

    ScrollMailAddressRunnable(LoginActivity activity, int scrollVBottom, int scrollVTop) {
        this.activity = activity;
        this.scrollVBottom= scrollVBottom;
        this.scrollVTop = scrollVTop;
    }
    @Override
    public void run() {
        //Viewの位置を取得するにはLayoutのあとでないと0になってしまう
        View forgetButton = activity.findViewById(R.id.passwordForget);
        if (forgetButton == null) {
            return;
        }
        //表示領域が「パスワードを忘れた方」の下端より狭いときは、メールアドレス欄の位置に合わせてスクロールする
        if (scrollVBottom - scrollVTop < forgetButton.getBottom() && activity.MailAddressET_ != null) {
            int scrollV = activity.MailAddressET_.getTop();
            scrollV /= 2;
            ScrollView rootSView = (ScrollView) activity.findViewById(R.id.rootScroll);
            if (rootSView != null) {
                rootSView.smoothScrollTo(0, scrollV);
            }
        }

    }
}
