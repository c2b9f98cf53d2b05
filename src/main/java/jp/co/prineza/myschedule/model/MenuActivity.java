/*
 * Shows a menu list made from stored menu entries plus two fixed rows (inquiry and help) and opens
 * a screen for the row that is tapped. onCreate loads the entries, adds the fixed rows, builds the
 * ICON array so it lines up with MenuList_ by position, then attaches EfficientAdapter, which
 * reads each row through getListCount, getListText and getListIcon. onListItemClick uses the row's
 * file value to pick where to go: a URI with a protocol is opened for viewing, a PDF opens in the
 * PDF screen, the inquiry row opens the in-app form or a mail app, the help row opens the
 * introduction screen, and any other entry opens WebViewActivity. Subclasses can override
 * setListTextSize and startSecondActivity.
 */
package jp.co.prineza.myschedule.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysInformation;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * メニュー画面クラス
 */
public class MenuActivity extends AppVerCheckBaseActivity {
    /** 問い合わせファイル  */
    private static final String INQUIRIES_FILE = "inquiriesFile";
    /** ヘルプファイル  */
    private static final String HELP_FILE = "helpFile";
    /**
     * Each entry is a two-element array holding the display name at NAME_POS and the file or
     * target at FILE_POS. It stays null until onCreate fills it.
     */
    private List<String[]> MenuList_ = null;
    private final int NAME_POS = 0, FILE_POS = 1;
    /**
     * Icon resource IDs that must line up with MenuList_ by index. The array is sized only after
     * the two fixed rows are added.
     */
    private int[] ICON = null;

    // ----------------------------------------------------------------
    /**
     * 画面生成処理
     * @param savedInstanceState セーブ情報
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because setHeader and the findViewById calls below look up
        // views in it.
        setContentView(R.layout.session_list_view);

        // Runs before the convertId lookups and the LANGUAGE_MODE check below, so the title
        // strings and icons match the chosen language.
        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

        setHeader();
        // メニューデータ取得
        MenuList_ = SysInformation.getMenuList(this);
        // A null result becomes an empty list, so the two fixed rows can still be added. The menu
        // then shows only inquiry and help.
        if (MenuList_ == null) {
            MenuList_ = new ArrayList<String[]>();
        }
        //問い合わせ
        MenuList_.add(new String[]{getString(ResourceConverter.convertId(R.string.ja_inquiries)), INQUIRIES_FILE});
        String helpTitle;
        if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
            helpTitle = getString(ResourceConverter.convertId(R.string.ja_howToUse));
        } else {
            // Outside Japanese mode the help string is used as a format, with the app name as its
            // argument. In Japanese mode it is used as it is.
            helpTitle = getString(ResourceConverter.convertId(R.string.ja_howToUse), getString(R.string.app_name));
        }
        //アプリの使い方
        MenuList_.add(new String[]{helpTitle, HELP_FILE});
        // The two fixed rows are always added, so iconCount is at least 2 and both tail indexes
        // are valid. Example: with 3 stored entries, iconCount is 5, indexes 0 to 2 get ic_note,
        // and indexes 3 and 4 get sync_contact.
        int iconCount = MenuList_.size();
        ICON = new int[iconCount];
        if (iconCount > 2) {
            int defaultIcon = ResourceConverter.convertId(R.drawable.ic_note);
            for (int i = 0; i < iconCount - 2; i++) {
                ICON[i] = defaultIcon;
            }
        }

        // The last two slots belong to the inquiry and help rows added above.
        ICON[iconCount - 2] = ResourceConverter.convertId(R.drawable.sync_contact);
        ICON[iconCount - 1] = ResourceConverter.convertId(R.drawable.sync_contact);

        ListView lv = (ListView) findViewById(R.id.contentList);
        // If the layout has no contentList view, the adapter and click handling are skipped
        // instead of causing a crash.
        if (lv != null) {
            lv.setAdapter(new EfficientAdapter(this));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View view,
                                        final int position,
                                        final long rowID) {
                    // The ListView position is used directly as the index into MenuList_.
                    onListItemClick(position);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible, so the status bar colour is applied again
        // after returning from other screens.
        ResourceUtils.setEventStatusBarColor(this);
    }

    protected int getListCount() {
        int cnt = 0;
        // Returns 0 before onCreate has filled the list.
        if (MenuList_ != null) {
            cnt = MenuList_.size();
        }
        return cnt;
    }

    protected String getListText(final int position) {
        String text = "";
        if (MenuList_ != null) {
            text = MenuList_.get(position)[NAME_POS];
        }
        return text;
    }

    protected int getListIcon(final int position) {
        // There is no bounds check here. This relies on ICON having the same length as MenuList_.
        return ICON[position];
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(final Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return getListCount();
        }

        /**
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(final int position) {
            // The position itself is returned as the item. Clicks read MenuList_ by position and
            // do not use this value.
            return position;
        }

        /**
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(final int position) {
            return position;
        }

        /**
         * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
         */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            // When the convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            View dispView = convertView;
            if (dispView == null) {
                dispView = mInflater.inflate(R.layout.list_item_icon_text, null);
                // Creates a ViewHolder and store references to the children views.
                holder = new ViewHolder();
                holder.text = (TextView) dispView.findViewById(R.id.text);
                holder.icon = (ImageView) dispView.findViewById(R.id.icon);

                dispView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) dispView.getTag();
            }

            holder.text.setText(getListText(position));
            setListTextSize(holder.text);

            // The bitmap is decoded on every getView call, even for recycled rows, because nothing
            // caches the icon.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), getListIcon(position));
            holder.icon.setImageBitmap(bm);

            return dispView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }

    /**
     * Empty hook that getView calls for each row after setting its text. Subclasses can override
     * it to change the text size.
     */
    protected void setListTextSize(TextView textView) {
    }

    private void onListItemClick(final int position) {
        // The order of the checks matters. The protocol and PDF tests come before the fixed-row
        // names, so any entry whose file value is a URL or a PDF never reaches the WebView
        // fallback.
        String selectFile = MenuList_.get(position)[FILE_POS];
        if (Common.hasProtocol(selectFile)) {
            Uri uri = Uri.parse(selectFile);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // If no app can handle the URI, the exception is caught and the tap does nothing.
                startActivity(it);
            } catch (ActivityNotFoundException ex) {
                // ブラウザアプリなし
            }

        } else if (FileUtils.isPdf(selectFile)) {
            // PDFファイル表示
            UiUtils.showResHtmlPdfFromEvent(this, selectFile);

        } else if (INQUIRIES_FILE.equals(selectFile)) {
            // 問い合わせへ
            if (isWebInquiry(this)) {
                // Opens the in-app inquiry screen and uses the localized inquiry label as its
                // title.
                startActivity(EventInquiryActivity.createIntent(this, getText(ResourceConverter.convertId(R.string.ja_inquiries))));
            } else {
                Intent mailAppIntent = null;
                // The subject is the localized format string filled with the value from
                // ResourceConverter.getGakkaiName. The null check below swaps a null subject for
                // an empty string.
                String subject = getString(ResourceConverter.convertId(R.string.ja_subjectInquiries),
                        ResourceConverter.getGakkaiName(this));
                mailAppIntent = UiUtils.createMailAppIntent(new String[] { getString(R.string.co_inquiryMailAddress) }, subject == null ? "" : subject);
                // If createMailAppIntent returns null, the tap opens nothing.
                if (mailAppIntent != null) {
                    startActivity(mailAppIntent);
                }
            }
        } else if (HELP_FILE.equals(selectFile)) {
            // イントロダクション画面
            startActivity(IntroductionActivity.createIntent(this, 2));
        } else {
            // Intent生成（遷移）
            startSecondActivity(position);
        }
    }

    /**
     * Setting COL_ATTRIBUTE_INPUT_I equal to 1 selects the in-app inquiry screen. Any other value falls back to mail.
     */
    private static boolean isWebInquiry(Context context) {
        return SysGakkaiSettei.getInt(context, SysGakkaiSettei.COL_ATTRIBUTE_INPUT_I) == 1;
    }

    protected void startSecondActivity(final int position) {
        // This is the default for stored entries: the row's name and file go to WebViewActivity as
        // the "title" and "file" extras. Subclasses may override it to send rows somewhere else.
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("title", MenuList_.get(position)[NAME_POS]);
        i.putExtra("file", MenuList_.get(position)[FILE_POS]);
        startActivity(i);
    }

    /**
     * Depends on the layout set in onCreate. The right icon is set to INVISIBLE rather than GONE,
     * so it still takes up its space and the title stays in the same place.
     */
    private void setHeader() {
        // タイトルバーの色を設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        // ホームアイコン設定
        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
        // タイトルテキスト
        int titleId = ResourceConverter.convertId(R.string.ja_information);
        ((TextView)findViewById(R.id.headertitle)).setText(titleId);
        // 右アイコン非表示
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }
}
