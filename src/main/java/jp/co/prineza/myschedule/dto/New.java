/*
 * Holds one news item: id, image URL, importance flag, title, two date strings, detail URL,
 * publisher and update string. All of these are read-only after construction. The static
 * addUIDToUrl rewrites a detail URL for one specific host by appending the logged-in user's id as
 * two extra path segments. It returns the URL unchanged in every other case.
 */
package jp.co.prineza.myschedule.dto;

import android.content.Context;
import android.net.Uri;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class New {
	/**
	 * Levels for importantFlg_; isImportant compares with 1 only, so MOST_IMPORTANT (2) yields
	 * false there.
	 */
	public static final int NORMAL = 0;
	public static final int IMPORTANT = 1;
	public static final int MOST_IMPORTANT = 2;

	private int id_;
	private String imageUrl_;
	private int importantFlg_;
	private String title_;
	private String date_;
	private String dropdate_;
	private String detailUrl_;
	private String publisher_;
	private String update_;

	public New (int id, String imageUrl, int importantFlg, String title, String date, String dropdate, String detailUrl, String publisher, String update) {
		id_ = id;
		imageUrl_ = imageUrl;
		importantFlg_ = importantFlg;
		title_ = title;
		date_ = date;
		dropdate_ = dropdate;
		detailUrl_ = detailUrl;
		publisher_ = publisher;
		update_ = update;
	}

	public int getId() {
		return id_;
	}

	public String getImageUrl() {
		return imageUrl_;
	}

	public int getImportantFlg() {
		return importantFlg_;
	}

	public String getTitle() {
		return title_;
	}

	public String getDate() {
		return date_;
	}

	public String getDropdate() {
		return dropdate_;
	}

	public String getDetailUrl() {
		return detailUrl_;
	}

	public String getPublisher() {
		return publisher_;
	}

	public String getUpdate() {
		return update_;
	}
	
	public boolean isImportant() {
		return importantFlg_==1;
	}

	/**
	 * 対応サイトのNEWS詳細URLにUIDを付加
	 */
	public static String addUIDToUrl(Context context, String detailUrl) {
		// Input that StringUtils.isEmpty rejects is returned as given, before any parsing.
		if (StringUtils.isEmpty(detailUrl)) {
			return detailUrl;
		}
		
		Uri uri = Uri.parse(detailUrl);
		// Both tests must pass: the authority must equal the host string exactly, and the full URL
		// must match the pattern ending in /index/page/id/ followed by digits.
		if ("www.schedule-portal.example".equals(uri.getAuthority()) && Common.isMatchText(".+/index/page/id/[0-9]+$", detailUrl)) {
			// 詳細ページが対応サイト
			String userId = SysLogin.getUserId(context);
			// Without a logged-in user id, the URL is left unchanged.
			if (StringUtils.isEmpty(userId)) {
				return detailUrl;
			}
			
			Uri.Builder uriBuilder = uri.buildUpon();
			// Appends two segments, so ".../index/page/id/42" with user id "abc" becomes
			// ".../index/page/id/42/uid/abc"; Uri.Builder encodes the user id as a path segment.
			uriBuilder.appendPath("uid").appendPath(userId);
			return uriBuilder.build().toString();
			
		} else {
			return detailUrl; // 非対応のURL。そのまま返す。
		}
	}
}
