/*
 * Holds the notices in file-row order, with null replaced by an empty list, and answers whether
 * any notice falls into an importance group. Each query scans from the start, stops at the first
 * match and gives false on an empty list.
 */
package jp.co.prineza.myschedule.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.New;

/**
 * お知らせ一覧（NewsGetAsync の取得結果）
 */
public class News {

	/** お知らせのリスト（ファイルの行順） */
	private final List<New> list_;

	public News(List<New> list) {
		// A null argument becomes an empty list, so getList never returns null and the scans below
		// always have a list to walk.
		list_ = (list != null) ? list : new ArrayList<New>();
	}

	public List<New> getList() {
		return list_;
	}

	/**
	 * 重要なお知らせ（New.isImportant）があるか
	 */
	public boolean hasImportant() {
		for (New n : list_) {
			if (n.isImportant()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重要なお知らせ以外があるか
	 */
	public boolean hasNotImportant() {
		for (New n : list_) {
			if (!n.isImportant()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定の重要度のお知らせがあるか（その重要度の欄を表示するか）
	 * @param level New.MOST_IMPORTANT, New.IMPORTANT, New.NORMAL。
	 *              NORMAL は重要・最重要以外のすべてを含む（一覧の振り分けと同じ）
	 */
	public boolean hasImportant(int level) {
		for (New n : list_) {
			int flg = n.getImportantFlg();
			// NORMAL is a catch-all: any flag other than IMPORTANT or MOST_IMPORTANT counts, so a
			// notice flagged MOST_IMPORTANT does not count for NORMAL.
			if (level == New.NORMAL) {
				if (flg != New.IMPORTANT && flg != New.MOST_IMPORTANT) {
					return true;
				}
			} else if (flg == level) {
				return true;
			}
		}
		return false;
	}
}
