/*
 * Holds one entry's icon drawable, label, package name and class name. All four are set together
 * in the constructor and read through getters. The constructor replaces the field initializers
 * with whatever it receives, null included.
 */
package jp.co.prineza.myschedule.dto;

import android.graphics.drawable.Drawable;

/** Packageビューホルダー
 */
public class PackageDto {
	private Drawable mDrawable = null;
	private CharSequence mLabel = "";
	private String mPackageName = "";
	private String mClassName = "";
	
	public PackageDto(Drawable drawable, CharSequence label,String packageName,String className) {
		this.mDrawable = drawable;
		this.mLabel = label;
		this.mPackageName = packageName;
		this.mClassName = className;
	}
	
	public Drawable getDrawable() {
		return mDrawable;
	}

	public CharSequence getLabel() {
		return mLabel;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public String getClassName() {
		return mClassName;
	}
}
