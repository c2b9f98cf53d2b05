/*
 * Bundles an intro URL, an initial icon URL and a sparse array of CongestionArray entries keyed by
 * int, all fixed at construction.
 */
package jp.co.prineza.myschedule.dto;

import androidx.collection.SparseArrayCompat;

public class CongestionDto {
	private SparseArrayCompat<CongestionArray> mPlaceArray;
	private String mInitialIconUrl;
	private String mIntroUrl;

	/**
	 * The argument order is introUrl first, then iconUrl, which is stored as the initial icon URL.
	 */
	public CongestionDto(String introUrl, String iconUrl, SparseArrayCompat<CongestionArray> placeArray) {
		mIntroUrl = introUrl;
		mInitialIconUrl = iconUrl;
		mPlaceArray = placeArray;
	}

	public SparseArrayCompat<CongestionArray> getPlaceArray() {
		return mPlaceArray;
	}

	public String getInitialIconUrl() {
		return mInitialIconUrl;
	}

	public String getIntroUrl() {
		return mIntroUrl;
	}
}
