/*
 * Shows every row from MstKeisiki.getAll as a tappable list of keisiki names under a common
 * header, and opens KeisikiListActivity for the tapped row's ID. Each row is a SparseArrayCompat:
 * key 2 supplies the displayed text and key 1 the item ID. The click listener reads that ID back
 * through the ListView and skips navigation when it is 0.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.adapter.Text1Adapter;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class KeisikiNameListActivity extends AppVerCheckBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text1_list_view);
        ResourceConverter.setLanguageFromPreferences(this);
        setHeader();
        showList();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter before the base teardown so the ListView no longer holds a
        // reference to it or its rows.
        ListView lv = findViewById(R.id.menulist);
        if (lv != null && lv.getAdapter() != null) {
            lv.setAdapter(null);
        }
        super.onDestroy();
    }

    private void setHeader() {
        // 共通ヘッダー設定
        View headerV = findViewById(R.id.header);
        ResourceUtils.setTitleBarColor(this, headerV);
        // 左ボタン
        ImageView backImageV = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, backImageV);
        // タイトル
        TextView headerTitleTV = findViewById(R.id.headertitle);
        headerTitleTV.setText(ResourceConverter.convertString(this, ResourceConverter.STRING_TYPE, R.string.ja_keisiki));
        // 右ボタン非表示
        View headerRightBtn = findViewById(R.id.headerrighticon);
        headerRightBtn.setVisibility(View.INVISIBLE);
    }

    private void showList() {
        List<SparseArrayCompat<String>> list = MstKeisiki.getAll(this);
        // A null or empty result leaves the ListView without an adapter or click listener, so the
        // screen shows no rows and nothing can be tapped.
        if (list == null || list.isEmpty()) {
            return;
        }
        final ListView lv = findViewById(R.id.menulist);
        if (lv == null) {
            return;
        }
        ArrayAdapter<SparseArrayCompat<String>> adapter = new Text1Adapter(this, R.layout.text1_list_row, R.id.text, list) {
            @Override
            protected String getItemText(int position) {
                SparseArrayCompat<String> item = getItem(position);
                if (item == null) {
                    return "";
                }
                // 2: 形式名
                return item.get(2);
            }
            @Override
            public long getItemId(int position) {
                SparseArrayCompat<String> t = getItem(position);
                int res = 0;
                try {
                    // 1: 形式ID
                    String id = t.get(1);
                    if( !StringUtils.isEmpty(id) ) {
                        res = Integer.parseInt(id);
                    }
                } catch(NumberFormatException ne) {
                    res = 0;
                }
                return res;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ListView listView = (ListView) parent;
                    // For an adapter row, getItemIdAtPosition returns this adapter's getItemId, so
                    // keisikiId is the parsed key-1 value. Narrowing to int loses nothing because
                    // getItemId only ever returns int values.
                    int keisikiId = (int) listView.getItemIdAtPosition(position);
                    startKeisikiListActivity(keisikiId);
                } catch (ClassCastException e) {

                }
            }
        });
    }

    private void startKeisikiListActivity(int keisikiId) {
        // An ID of 0, from a missing or unparsable key 1, opens nothing. A null intent from
        // createIntent is also ignored rather than started.
        if (keisikiId != 0) {
            Intent intent = KeisikiListActivity.createIntent(this, keisikiId);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
