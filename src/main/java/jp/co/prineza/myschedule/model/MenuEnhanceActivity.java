/*
 * Base screen that lists rows of an icon and a text, read from the ICON and text_ arrays that a
 * subclass fills before calling super.onCreate. The inner adapter reads both arrays on every
 * getView, so the row count and contents follow whatever the arrays hold. Row taps are passed on
 * as positions to onListItemClick, which subclasses override. onStart applies the event status bar
 * colour.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * アイコン付きメニュー画面の基底クラス<br>
 * サブクラス（VenueActivity, ShisetuActivity）は super.onCreate より前に ICON と text_ を設定し、
 * 行のタップは onListItemClick(position) で受け取る。ヘッダーの設定はサブクラスが行う。
 */
public class MenuEnhanceActivity extends AppVerCheckBaseActivity {
    /** 各行のアイコン（text_ と同じ並び） */
    protected int[] ICON = null;
    /** 各行のテキスト */
    protected String[] text_ = null;

    // ----------------------------------------------------------------
    /**
     * 画面生成処理
     * @param savedInstanceState セーブ情報
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain contentList; if that view is absent, no list, adapter or tap
        // handling is set up.
        setContentView(R.layout.session_list_view);

        ListView lv = (ListView) findViewById(R.id.contentList);
        if (lv != null) {
            lv.setAdapter(new EfficientAdapter(this));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View view,
                                        final int position,
                                        final long rowID) {
                    // Only the position is passed on; subclasses map it back to their own arrays.
                    onListItemClick(position);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Applied in onStart so the colour is set again each time the screen comes back into view.
        ResourceUtils.setEventStatusBarColor(this);
    }

    /**
     * 行タップ時の処理。サブクラスで上書きする。
     * @param position 行位置
     */
    protected void onListItemClick(final int position) {
    }

    /**
     * Rows are as many as text_ holds; 0 until a subclass has set it.
     */
    protected int getListCount() {
        return (text_ != null) ? text_.length : 0;
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Delegates to getListCount so a subclass can change the row count without replacing
            // the adapter.
            return getListCount();
        }

        public Object getItem(final int position) {
            // Items are identified by position alone; the row data is read from text_ in getView.
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View dispView = convertView;
            // New rows are inflated once and keep their child views in a ViewHolder tag, so
            // recycled rows skip the findViewById calls.
            if (dispView == null) {
                dispView = mInflater.inflate(R.layout.list_item_icon_text, null);
                holder = new ViewHolder();
                holder.text = (TextView) dispView.findViewById(R.id.text);
                holder.icon = (ImageView) dispView.findViewById(R.id.icon);

                dispView.setTag(holder);
            } else {
                holder = (ViewHolder) dispView.getTag();
            }

            // Relies on getCount never exceeding text_.length, which the default getListCount
            // guarantees.
            holder.text.setText(text_[position]);

            // A row past the end of ICON (ShisetuActivity skips unknown categories) shows no icon.
            if ((ICON != null) && (position < ICON.length) && (ICON[position] != 0)) {
                // The bitmap is decoded from the resource again each time a row is drawn.
                Bitmap bm = BitmapFactory.decodeResource(getResources(), ICON[position]);
                holder.icon.setImageBitmap(bm);
            } else {
                // Clearing the image keeps a recycled row from showing the icon of the row it last
                // displayed.
                holder.icon.setImageBitmap(null);
            }

            return dispView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
}
