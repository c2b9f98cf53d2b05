package jp.co.prineza.myschedule.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTPの受信ストリームを出力先へ転送する処理.
 * HttpUtils hands the response stream and the opened output file to it.
 */
public interface TransferStreamInterface {

    /**
     * 入力ストリームを出力ストリームへ転送する.
     * @param in 受信ストリーム
     * @param out 出力先ストリーム
     * @throws IOException
     */
    public void transferStream(InputStream in, OutputStream out) throws IOException;
}
