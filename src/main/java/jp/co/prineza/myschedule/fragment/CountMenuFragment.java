/*
 * Abstract list screen that shows one row per item, each with a title, an optional icon and an
 * optional second text such as a count. Subclasses supply the three lists and handle row clicks.
 * The row data lives in mList, which is built once in onCreate and refilled on every onResume. The
 * adapter and ListView are created on the first resume after a view is created and are dropped in
 * onDestroyView. updateCounts refreshes only the second text of rows that already exist.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.micenavi.R;

public abstract class CountMenuFragment extends Fragment{
    private static final String KEY_TEXT = "text";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TEXT2 = "text2";
    private ListView mListView = null;
    private SimpleAdapter mAdapter = null;
    /**
     * Kept across view recreation. The adapter is bound to this same list instance, so it is
     * cleared and refilled, never replaced.
     */
    private ArrayList<HashMap<String, Object>> mList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mList = new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.count_list_fragment_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final List<Integer> ImageId = getImageResources();
        final List<String> listTitle = getTextNames();
        final List<String> listContent = getText2Names();

        // The number of titles sets the row count. A shorter image or content list leaves that key
        // out of the last rows. For example, 3 titles and 2 images give a third row without an
        // icon.
        int count = listTitle.size();
        int countImage = ImageId.size();
        int countContent = listContent.size();

        mList.clear();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put(KEY_TEXT, listTitle.get(i));
            if (i < countImage) {
                item.put(KEY_IMAGE, ImageId.get(i));
            }
            if (i < countContent) {
                item.put(KEY_TEXT2, listContent.get(i));
            }
            mList.add(item);
        }

        // SimpleAdapter pairs from[i] with to[i] in the row layout, so the icon, title and count
        // go to the icon, text and text2 views.
        String[] from = {KEY_IMAGE, KEY_TEXT, KEY_TEXT2};
        int[] to = {androidx.loader.R.id.icon, androidx.loader.R.id.text, androidx.loader.R.id.text2};

        // Both are null after onDestroyView, so a recreated view gets a new adapter bound to the
        // new ListView. Otherwise the refilled list only needs a refresh.
        if (mAdapter == null || mListView == null) {
            mAdapter = new SimpleAdapter(getActivity(), mList, R.layout.count_list_fragment_list_row,
                    from, to);

            mListView = getView().findViewById(R.id.menulist);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            startAction(position);
                        }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching and clearing here makes the next onResume rebuild the adapter against the new
        // view instead of updating a dead one.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mAdapter = null;
        mListView = null;
        super.onDestroyView();
    }

    //  各項目の項目名を取得する
    protected abstract List<String> getTextNames();

    //  各項目のアイコンを取得する
    protected abstract List<Integer> getImageResources();

    //  各項目の件数を取得する
    protected abstract List<String> getText2Names();

    //  各項目の行がクリックされた時の処理を設定する
    protected abstract void startAction(int position);

    public void updateCounts() {
        // Must run after onCreate, because mList is created there. getText2Names must return at
        // least as many entries as there are rows, or get(i) throws.
        List<String> listContent = getText2Names();
        int countContent = mList.size();
        for (int i = 0; i < countContent; i++) {
            HashMap<String,Object> item = mList.get(i);
            item.put(KEY_TEXT2, listContent.get(i));
        }
        // Before a view and adapter exist, the new values are stored in mList only and appear once
        // the view is built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
