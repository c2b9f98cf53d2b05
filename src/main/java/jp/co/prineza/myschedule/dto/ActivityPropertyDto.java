/*
 * Immutable holder that pairs an app scheme string with a target class and an extra flag, all set
 * once in the constructor and read through getters.
 */
package jp.co.prineza.myschedule.dto;

public class ActivityPropertyDto {
	private String AppScheme_;
	private Class<?> Cls_;
	private boolean IsExtra_;

	public ActivityPropertyDto(final String appScheme, final Class<?> cls, final boolean isExtra) {
		this.AppScheme_ = appScheme;
		this.Cls_ = cls;
		this.IsExtra_ = isExtra;
	}

	public String getAppScheme() {
		return AppScheme_;
	}

	public Class<?> getCls() {
		return Cls_;
	}

	public boolean isExtra() {
		return IsExtra_;
	}
}
