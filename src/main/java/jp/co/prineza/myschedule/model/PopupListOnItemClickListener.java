package jp.co.prineza.myschedule.model;

/**
 * PopupList の項目選択リスナインターフェース.
 */
public interface PopupListOnItemClickListener {

    /**
     * 項目選択時.
     * @param kind 項目の種別 (PopupList の BOOKMARK, READ_STATUS など)
     * @param value 選択された値
     */
    public void onItemClick(int kind, int value);
}
