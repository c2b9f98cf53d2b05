/*
 * Shows QuickAction popups anchored on a view: a main action menu built from a caller-supplied map
 * of action type to status, second-level menus for bookmarks and read status, and a static
 * single-choice text list. show() prepares text and icon for all nine action types, keeps only
 * those whose type is a key in the map, and sets each item's marker from its status. On a tap it
 * dismisses the popup and reports (type, status) to the listener set through setClickListener.
 * Exhibitor bookmark statuses and the read-status entry open a sub-popup instead, whose back
 * choice calls show() again. dismiss() and isShowing() act on QAction_, so show() must have run
 * first.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

import yanzm.products.quickaction.lib.ActionItem;
import yanzm.products.quickaction.lib.QuickAction;

/**
 * ポップアップリスト表示クラス
 */
public class PopupList {

    //リスト項目用
    class listHolder {
        /**
         * Drawable resource ID and display text for one action type, filled in by show() before
         * the items are built.
         */
        public int IconRes_;    //表示するアイコン
        public String Text_;    //表示するテキスト

        public listHolder(int AiconRes, String Atext) {
            IconRes_ = AiconRes;
            Text_ = Atext;
        }
    }

    //アクションリスト種類
    public static final int BOOKMARK = 0;       //ブックマーク
    public static final int NOTE = 1;           //ノート
    public static final int TAG = 2;            //タグ
    public static final int READ_STATUS = 3;    //既読状態
    public static final int RATE = 4;           //評価
    public static final int DETAIL = 5;         //詳細
    public static final int ROOT = 6;           //移動経路
    public static final int SAVE_PDF = 7;       //PDF保存
    public static final int PRINT = 8;          //印刷

    //個別指定リスト用(上記に続き定義)
    public static final int CHOICE_SET_SCHEDULE = 20;


    /**
     * These are status values, not types, although they share the numbers 3 and 4 with READ_STATUS
     * and RATE. As a BOOKMARK status they route the tap to the exhibitor sub-popup, and 3 is also
     * the marker set on the bookmark and read-status items.
     */
    public static final int BOOKMARK_EX_OFF = 3;
    public static final int BOOKMARK_EX_ON_SCHEDULE = 4;

    /**
     * CHOICE_ values are reported to the listener as the status, with BOOKMARK as the type. The
     * exception is CHOICE_BACK, which reopens the main menu.
     */
    public static final int CHOICE_ONLY_BOOKMARK = 21;
    public static final int CHOICE_BACK = 22;

    public static final int CHOICE_CONFIRM_SCHEDULE = 23;
    public static final int CHOICE_DELETE = 24;

    //オンオフ表示
    public static final int STATUS_OFF = 0;
    /**
     * Every item is first given STATUS_NONE before the per-type switch, so a status value that
     * matches no case leaves STATUS_NONE in place.
     */
    public static final int STATUS_ON = 1;
    public static final int STATUS_NONE = 2;

    private Resources Resources_ = null;
    /**
     * Only the keys decide which actions appear; the values decide the markers and what is
     * reported on a tap.
     */
    private SparseIntArray List_ = null;

    /**
     * Reassigned each time a popup is built. The click handlers read this field when they run, so
     * they dismiss whichever popup is current.
     */
    private QuickAction QAction_ = null;
    private View BasePointView_ = null;
    private PopupListOnItemClickListener Listener_ = null;

    /**
     * @param Context_  View生成用
     * @param pointView ポップアップ表示位置を定めるView(anchor)
     * @param List_     表示するリストを int type, int status で定義する
     */
    public PopupList(Context Context_, View pointView, SparseIntArray List_) {
        // The map is kept by reference, so changes the caller makes before show() are seen.
        this.List_ = List_;
        this.Resources_ = Context_.getResources();
        this.BasePointView_ = pointView;
    }

    public void show() {
        //メニューのTextとIconの登録
        SparseArray<listHolder> lists = new SparseArray<>();

        // Entries are appended in ascending key order, the order SparseArray.append handles best.
        // Each string ID passes through ResourceConverter.convertId before getString.
        final int bookmarkResId = ResourceConverter.convertId(R.string.ja_popupListBookmarkOn);
        lists.append(BOOKMARK, new listHolder(R.drawable.pop_bookmark, Resources_.getString(bookmarkResId)));
        final int memoResId = ResourceConverter.convertId(R.string.ja_popupListMemo);
        lists.append(NOTE, new listHolder(R.drawable.pop_memo, Resources_.getString(memoResId)));
        final int tagResId = ResourceConverter.convertId(R.string.ja_popupListTag);
        lists.append(TAG, new listHolder(R.drawable.mylist_tag, Resources_.getString(tagResId)));
        final int readStatusResId = ResourceConverter.convertId(R.string.ja_popupListReadStatus);
        lists.append(READ_STATUS, new listHolder(R.drawable.mylist_read_status, Resources_.getString(readStatusResId)));
        final int rateResId = ResourceConverter.convertId(R.string.ja_popupListRate);
        lists.append(RATE, new listHolder(R.drawable.mylist_rate, Resources_.getString(rateResId)));
        final int detailResId = ResourceConverter.convertId(R.string.ja_popupListDetail);
        lists.append(DETAIL, new listHolder(R.drawable.pop_info, Resources_.getString(detailResId)));
        final int rootResId = ResourceConverter.convertId(R.string.ja_popupListRoot);
        lists.append(ROOT, new listHolder(R.drawable.pop_navi, Resources_.getString(rootResId)));
        final int savePdfResId = ResourceConverter.convertId(R.string.ja_popupListSavePdf);
        lists.append(SAVE_PDF, new listHolder(R.drawable.dl_pdf, Resources_.getString(savePdfResId)));
        final int printResId = ResourceConverter.convertId(R.string.ja_popupListPrint);
        lists.append(PRINT, new listHolder(R.drawable.mylist_print, Resources_.getString(printResId)));

        //ポップアップを表示
        QAction_ = new QuickAction(BasePointView_, R.layout.popup, 2);

        //表示するアクションのみ絞り込む
        for (int i = 0, len = lists.size(); i < len; i++) {
            final int type = lists.keyAt(i);
            // For example, a map {BOOKMARK:1, DETAIL:0} produces just two items, in type order.
            if (List_.indexOfKey(type) < 0) continue; //indexが0未満＝keyが存在しない

            final listHolder holder = lists.get(type);
            final ActionItem item = new ActionItem();
            item.setIcon(ContextCompat.getDrawable(BasePointView_.getContext(), holder.IconRes_));
            item.setTitle(holder.Text_);

            //ステータスの設定
            final int status = List_.get(type);
            // Examples: a BOOKMARK with status 1 gets STATUS_ON and is retitled with the
            // ja_popupListBookmarkOff string. A BOOKMARK with status 4 gets marker 3. READ_STATUS
            // always gets marker 3 whatever its status.
            item.setStatus(STATUS_NONE);

            switch (type) {
                case BOOKMARK:
                    switch (status) {
                        case BOOKMARK_EX_ON_SCHEDULE:
                        case BOOKMARK_EX_OFF:
                            item.setStatus(BOOKMARK_EX_OFF);
                            break;
                        case STATUS_ON:
                            item.setStatus(STATUS_ON);
                            final int bookmarkOffResId = ResourceConverter.convertId(R.string.ja_popupListBookmarkOff);
                            item.setTitle(Resources_.getString(bookmarkOffResId));
                            break;
                        case STATUS_OFF:
                            item.setStatus(STATUS_OFF);
                            break;
                    }
                    break;
                case NOTE:
                case TAG:
                case RATE:
                case DETAIL:
                case ROOT:
                case SAVE_PDF:
                case PRINT:
                    switch (status) {
                        case STATUS_ON:
                            item.setStatus(STATUS_ON);
                            break;
                        case STATUS_OFF:
                            item.setStatus(STATUS_OFF);
                            break;
                    }
                    break;

                case READ_STATUS:
                    item.setStatus(BOOKMARK_EX_OFF);
                    break;
            }

            // type and status are final locals captured per item, so each listener reports the
            // values of its own row.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //クイックリターンによるバグ対策
                    QAction_.dismiss();
                    switch (type) {
                        case BOOKMARK: //ブックマークは別のポップアップに
                            switch (status) {
                                case BOOKMARK_EX_ON_SCHEDULE:
                                case BOOKMARK_EX_OFF:
                                    // Exhibitor statuses 3 and 4 go to a second popup. Any other
                                    // bookmark status, such as STATUS_ON, is passed straight to
                                    // the listener.
                                    showExhibitorBookmarkList(type, status);
                                    break;
                                default:
                                    if (Listener_ != null) {
                                        Listener_.onItemClick(BOOKMARK, status);
                                    }
                                    break;
                            }
                            break;

                        case READ_STATUS: //既読状態も別のポップアップに
                            showReadStatusList(type, status);
                            break;

                        default:
                            if (Listener_ != null) {
                                Listener_.onItemClick(type, status);
                            }
                            break;
                    }
                }

            });

            QAction_.addActionItem(item);
        }

        //表示
        QAction_.show();
    }

    /**
     * TextとIDだけのリストを単選択で表示するTextのポップアップ
     *
     * @param TextList     IDとTextのパッケージリスト
     * @param nowClickItem 現在選択されているリストアイテムのKey
     * @param dListType    リストのタイプ
     * @param BasePointView_  複数の基準となるViewの第一指定
     * @param Listener_  選択されたリストアイテムの Key, Status がそれぞれIntとして属性とともに渡される
     */
    public static void showSingleChoiceTextList(
            SparseArrayCompat<CharSequence> TextList,
            int nowClickItem,
            int dListType,
            View BasePointView_,
            PopupListOnItemClickListener Listener_) {
        // Itemの数に応じて変わる(連動)
        int len = TextList.size();

        //長さが0はやめる
        if (0 == len) {
            // An empty list shows no popup at all.
            return;
        }

        // Final copies give the anonymous click listener fixed references to capture.
        final View finalAnchor = BasePointView_;
        final PopupListOnItemClickListener finalListener = Listener_;
        final int finalDListType = dListType;
        final SparseArrayCompat<CharSequence> finalTextList = TextList;

        //ポップアップ表示
        final QuickAction qAction = new QuickAction(finalAnchor, R.layout.popup, 3);

        //ボックスのアクションアイテムを追加
        for (int i = 0; i < len; i++) {
            ActionItem item = new ActionItem();
            item.setTitle(finalTextList.valueAt(i).toString());

            //Tagに選択肢のKeyを設定
            final int index = finalTextList.keyAt(i);
            // The key is stored as the item's tag and read back from the clicked view. For
            // example, choosing "B" in {2:"A",5:"B"} reports (dListType, 5).
            item.setTag(index);

            //現在選択されている項目をオン(1)、それ以外をオフ(0)にする
            item.setStatus((index == nowClickItem ? 1 : 0));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //クイックリターンによるバグ対策
                    qAction.dismiss();

                    //OnitemClick指定
                    finalListener.onItemClick(finalDListType, (int) v.getTag());
                }
            });
            qAction.addActionItem(item);
        }
        qAction.show(true);
    }


    /**
     * Status 4 offers confirm-schedule, delete and back; any other status offers set-schedule,
     * bookmark-only and back. Titles come from a string array matched to type_ by position, so its
     * order must follow type_ and it must not have more entries than type_.
     */
    private void showExhibitorBookmarkList(int type, int status) {
        final String[] titleList;
        final int[] type_;
        if (status == BOOKMARK_EX_ON_SCHEDULE) {
            final int exhibitorConfirmDelResId = ResourceConverter.convertId(R.array.ja_popupListExhibitorConfirmDel);
            titleList = Resources_.getStringArray(exhibitorConfirmDelResId);
            type_ = new int[]{CHOICE_CONFIRM_SCHEDULE, CHOICE_DELETE, CHOICE_BACK};
        } else {
            final int exhibitorRegistResId = ResourceConverter.convertId(R.array.ja_popupListExhibitorRegist);
            titleList = Resources_.getStringArray(exhibitorRegistResId);
            type_ = new int[]{CHOICE_SET_SCHEDULE, CHOICE_ONLY_BOOKMARK, CHOICE_BACK};
        }

        QAction_ = new QuickAction(BasePointView_, R.layout.popup, 4);

        for (int i = 0, LEN = titleList.length; i < LEN; i++) {
            ActionItem item = new ActionItem();
            item.setTitle(titleList[i]);
            item.setTag(type_[i]);
            // Back gets STATUS_NONE and the real choices start as STATUS_OFF.
            item.setStatus((type_[i] == CHOICE_BACK ? STATUS_NONE : STATUS_OFF));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAction_.dismiss();
                    // Back rebuilds the main menu from the same map. The other choices report
                    // BOOKMARK with the chosen CHOICE_ value, for example delete reports (0, 24).
                    if ((int) v.getTag() == CHOICE_BACK) {
                        show();
                    } else {
                        if (Listener_ != null) {
                            Listener_.onItemClick(BOOKMARK, (int) v.getTag());
                        }
                    }
                }
            });
            QAction_.addActionItem(item);
        }

        QAction_.show();
    }

    private void showReadStatusList(int type, int status) {
        final int readStatusDetailResId = ResourceConverter.convertId(R.array.ja_popupListReadStatusDetail);
        final String[] titleList = Resources_.getStringArray(readStatusDetailResId);
        // Levels 0 to 3 map by position to the first four titles, and back must be the fifth.
        final int[] type_ =
                new int[]{
                        0,
                        1,
                        2,
                        3,
                        CHOICE_BACK
                };

        QAction_ = new QuickAction(BasePointView_, R.layout.popup, 3);

        for (int i = 0, LEN = titleList.length; i < LEN; i++) {
            ActionItem item = new ActionItem();
            item.setTitle(titleList[i]);
            // For status 2 the third entry is on and the other levels are off. Back is forced to
            // STATUS_NONE.
            int itemStatus = (type_[i] == status ? STATUS_ON : STATUS_OFF);
            if (type_[i] == CHOICE_BACK) {
                itemStatus = STATUS_NONE;
            }
            item.setStatus(itemStatus);

            item.setTag(type_[i]);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAction_.dismiss();
                    if ((int) v.getTag() == CHOICE_BACK) {
                        show();
                    } else {
                        if (Listener_ != null) {
                            // Reports READ_STATUS with the chosen level, for example (3, 1).
                            Listener_.onItemClick(READ_STATUS, (int) v.getTag());
                        }
                    }
                }
            });
            QAction_.addActionItem(item);
        }

        QAction_.show();
    }

    public void dismiss() {
        // This may close a sub-popup rather than the main menu, since QAction_ holds the latest
        // one built.
        QAction_.dismiss();
    }

    public boolean isShowing() {
        return QAction_.isShowing();
    }

    public void setClickListener(PopupListOnItemClickListener Listener_) {
        this.Listener_ = Listener_;
    }
}
