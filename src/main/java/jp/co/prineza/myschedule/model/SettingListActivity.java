/*
 * Shows SettingListFragment with a header and a sync button in the footer. For user id "0", the
 * button first opens LoginActivity through an activity-result launcher. Sync starts only when that
 * login reports success; any other user id starts sync at once. Confirm-dialog clicks and
 * endOfUpdate results are passed on to the fragment, which is found by its tag.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingListFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class SettingListActivity extends AppVerCheckBaseActivity implements
        ConfirmDialogFragment.ConfirmDialogListener, MyResourceUpdateInterface {
    private ActivityResultLauncher<Intent> mLoginResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the activity starts, as the result API requires. Sync
        // starts only for RESULT_OK with non-null data whose "isLogin" extra is true.
        mLoginResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            boolean isLoginSuccess = data.getBooleanExtra("isLogin", false);
                            if (isLoginSuccess) {
                                startSyncSettingListFragment();
                            }
                            //ログインをキャンセルした場合なにもしない。
                        }
                    }
                });

        setContentView(R.layout.setting_list_view);

        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

        setHeader();

        // Added only on first creation, since a recreated activity gets the fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, SettingListFragment.newInstance(),
                    "setting_list_fragment");
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume so the button label follows the current login state, e.g. after a
        // successful login it changes from the cross-device text to ja_execSyncWeb.
        setFooter();
    }

    public static Intent createIntent(Context context) {
        // A null context returns null instead of an intent.
        if (context == null) {
            return null;
        } else {
            return new Intent(context, SettingListActivity.class);
        }
    }

    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        ImageView view = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, view);

        int resId = ResourceConverter.convertId(R.string.ja_mylistSetting);
        ((TextView)findViewById(R.id.headertitle)).setText(resId);

        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    private void setFooter() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

        Button button = findViewById(R.id.mylistbutton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = SysLogin.getUserId(getApplicationContext());
                // User id "0" means login is needed; if no intent or launcher is available, the
                // code falls through and syncs directly.
                if ("0".equals(login)) {
                    Intent intent = LoginActivity.createIntent(getApplicationContext(), login);
                    if (intent != null && mLoginResultLauncher != null) {
                        mLoginResultLauncher.launch(intent);
                        return;
                    }
                }
                startSyncSettingListFragment();
            }
        });

        Drawable drawable = ResourceUtils.getFooterBtnIcon(this, R.drawable.synch_button);
        // Uses the same "0" check as the click handler to pick the label.
        int resId = "0".equals(SysLogin.getUserId(getApplicationContext())) ?
                R.string.jp_syncAcrossYourDevices : R.string.ja_execSyncWeb;

        MyResources.setGeneralBtnImgText(this, button, drawable,
                ResourceConverter.convertId(resId));
    }

    @Override
    public void onConfirmDialogPositiveClick(int positiveListId) {
        SettingListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.onConfirmDialogPositiveClick(positiveListId);
        }
    }

    @Override
    public void onConfirmDialogNegativeClick(int negativeListId) {
        SettingListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.onConfirmDialogNegativeClick(negativeListId);
        }
    }

    @Override
    public void endOfUpdate(int resultCode, Bundle data) {
        SettingListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.onEndOfUpdate(resultCode, data);
        }
    }

    /**
     * Returns null when no fragment with this tag is attached, which is why each forwarding method
     * checks for null.
     */
    private SettingListFragment findFragment() {
        return (SettingListFragment)getSupportFragmentManager()
                .findFragmentByTag("setting_list_fragment");
    }

    private void startSyncSettingListFragment() {
        SettingListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.startSync();
        }
    }


}
