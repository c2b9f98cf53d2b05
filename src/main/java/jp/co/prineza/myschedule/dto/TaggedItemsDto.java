/*
 * Immutable record of one tagged item: a category code, title, key, time, Kaijo text, a now-on
 * flag and a type code. The constructor sets every field and the getters only read them.
 */
package jp.co.prineza.myschedule.dto;

public class TaggedItemsDto {
	/**
	 * Codes meant for Category_. They are plain int values, and the constructor accepts any int
	 * without checking it against these three.
	 */
	public static int CATEGORY_TITLE		= 0;
	public static int CATEGORY_DATE		= 1;
	public static int CATEGORY_CONTENTS	= 2;
	private int Category_ = 0;
	private String Title_ = null;
	private String Key_ = null;
	private String Time_ = null;
	private String Kaijo_ = null;
	private boolean isNowOn_ = false;
	private int Type_ = 0;

	public TaggedItemsDto(int Category, String Title, String Key, String Time,
			String Kaijo, boolean isNowOn, int Type) {
		Category_ = Category;
		Title_ = Title;
		Key_ = Key;
		Time_ = Time;
		Kaijo_ = Kaijo;
		isNowOn_ = isNowOn;
		Type_ = Type;
	}

	public int getCategory() {
		return Category_;
	}

	public String getTitle() {
		return Title_;
	}

	public String getKey() {
		return Key_;
	}

	public String getTime() {
		return Time_;
	}

	public String getKaijo() {
		return Kaijo_;
	}

	public boolean isNowOn() {
		return isNowOn_;
	}

	public int getType() {
		return Type_;
	}
}
