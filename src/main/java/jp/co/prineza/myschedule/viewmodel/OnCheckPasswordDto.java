/*
 * Carries a password check outcome, one of the three constants below, together with the request
 * code of the caller that asked for it.
 */
package jp.co.prineza.myschedule.viewmodel;

public class OnCheckPasswordDto {

    public static final int PASSWORD_PASSED = 1;
    public static final int PASSWORD_INVALID = 2;
    public static final int NEGATIVE_CLICK = 3;

    public int result;
    public int requestCode;

    public OnCheckPasswordDto(int result, int requestCode) {
        this.result = result;
        this.requestCode = requestCode;
    }
}
