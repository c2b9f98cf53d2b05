/*
 * Shows the settings screen: it sets the layout, status bar colour and header title, then hosts a
 * ContainerSettingListFragment under a fixed tag. Confirm dialog button clicks arrive at the
 * activity and are passed, with their request code, to that fragment, which it finds by the same
 * tag.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.ContainerSettingListFragment;

/**
 * 設定画面
 *
 */
public class ContainerSettingListActivity extends ContainerBaseActivity
        implements ConfirmDialogFragment.ConfirmDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_setting_list_view);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));
        setHeader();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it under the same tag, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ContainerSettingListFragment fragment = new ContainerSettingListFragment();
            ft.add(R.id.contentLayout, fragment, "ContainerSettingListFragment");
            ft.commit();
        }
    }

    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // The confirm dialog reports to the activity, so the result is routed to the fragment
        // found by the tag used in onCreate. If the fragment is absent, the click is ignored.
        FragmentManager fm = getSupportFragmentManager();
        Fragment sf = fm.findFragmentByTag("ContainerSettingListFragment");
        if (sf != null) {
            ((ContainerSettingListFragment) sf).onConfirmPositiveClick(requestCode);
        }
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment sf = fm.findFragmentByTag("ContainerSettingListFragment");
        if (sf != null) {
            ((ContainerSettingListFragment) sf).onConfirmNegativeClick(requestCode);
        }
    }

    /**
     * ヘッダー表示
     */
    private void setHeader() {
        TextView ti = findViewById(R.id.headertitle);
        // The header view may be missing from the layout, so it is null-checked.
        if (ti != null) ti.setText(R.string.co_setting);
    }
}
