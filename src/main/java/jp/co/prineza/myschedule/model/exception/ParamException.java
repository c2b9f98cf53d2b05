/*
 * Unchecked exception for invalid arguments, with no message.
 */
package jp.co.prineza.myschedule.model.exception;

/**
 * 引数不正例外 (unchecked).
 */
public class ParamException extends RuntimeException {

    public ParamException() {
        super();
    }
}
