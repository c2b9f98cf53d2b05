/*
 * Mutable holder for one trn_koukoku advertisement: key, image file, link URL and display order.
 * Fields start as zero or null and are filled through setters, so any field never set reads back
 * as null or 0.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 広告(trn_koukoku) DTO
 */
public class TrnKoukokuDto {
	/** 主キー */
	private int pkTrnKoukoku;
	/** 画像ファイル */
	private String imageFile;
	/** URL */
	private String url;
	/** 表示順 */
	private int displayOrder;

	// Setter & Getter >>
	public int getPkTrnKoukoku() {
		return pkTrnKoukoku;
	}
	public void setPkTrnKoukoku(int pkTrnKoukoku) {
		this.pkTrnKoukoku = pkTrnKoukoku;
	}
	public String getImageFile() {
		return imageFile;
	}
	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	// << Setter & Getter
}
