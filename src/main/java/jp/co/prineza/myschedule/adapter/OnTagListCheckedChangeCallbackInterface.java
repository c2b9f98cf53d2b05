package jp.co.prineza.myschedule.adapter;

import jp.co.prineza.myschedule.dto.IdNameCheckDto;

/**
 * TagListCheckAdapter のチェック変更時のコールバックインターフェース.
 */
public interface OnTagListCheckedChangeCallbackInterface {

    /**
     * チェック状態の変更時.
     * @param dto 変更された行の項目
     */
    public void onTagListCheckedChange(IdNameCheckDto dto);
}
