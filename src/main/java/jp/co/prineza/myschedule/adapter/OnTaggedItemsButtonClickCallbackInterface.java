package jp.co.prineza.myschedule.adapter;

import jp.co.prineza.myschedule.dto.TaggedItemsDto;

/**
 * TaggedItemsListAdapter の行ボタン押下時のコールバックインターフェース.
 */
public interface OnTaggedItemsButtonClickCallbackInterface {

    /**
     * 行のボタン押下時.
     * @param data 押下された行の項目
     */
    public void OnTaggedItemsButtonClick(TaggedItemsDto data);
}
