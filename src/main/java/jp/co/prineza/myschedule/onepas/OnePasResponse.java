package jp.co.prineza.myschedule.onepas;

/**
 * OnePasレスポンスクラス
 * @param <T> 返却データの型
 */
public class OnePasResponse<T> {
    /** エラーコード */
    public int mErrorCode;
    /** エラータイトル */
    public String mErrorTitle;
    /** エラーメッセージ */
    public String mErrorMessage;
    /** 返却データ */
    public T mData;

    /**
     * Private, so code outside this class must use the constructors below.
     */
    @SuppressWarnings("unused")
    private OnePasResponse() {

    }
    /**
     * コンストラクタ
     * @param errorCode  エラーコード
     * @param errorMessage エラーメッセージ
     * @param data 返却データ
     */
    public OnePasResponse(final int errorCode, final String errorMessage, final T data) {
        // The title defaults to an empty string, not null.
        this(errorCode, "", errorMessage, data);
    }

    /**
     * コンストラクタ
     * @param errorCode  エラーコード
     * @param errorTitle エラータイトル
     * @param errorMessage エラーメッセージ
     * @param data データ
     */
    public OnePasResponse(final int errorCode, final String errorTitle, final String errorMessage, final T data) {
        // Fields are public and stored as given, without copying.
        this.mErrorCode = errorCode;
        this.mErrorTitle = errorTitle;
        this.mErrorMessage = errorMessage;
        this.mData = data;
    }
}
