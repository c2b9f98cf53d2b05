/*
 * Wraps HttpURLConnection for GET, HEAD and POST requests, returning the response body as a
 * string, a status-and-message Tuple2, a header map, or a file on disk. Each request method
 * follows the same path: a factory opens and configures a connection (method, timeouts, content
 * type), writeCharsToRequest sends the UTF-8 body for POSTs, the response code is compared with
 * 200, then readFromHttpResponse reads the body or the private downloadToFile streams it to a
 * file. The connection is disconnected in a finally block. The methods differ mainly in how they
 * report failure: some return "", some throw Exception, some return an ERROR code.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.MyResources;

/**
 * Httpユーティリティクラス.
 * 
 */
public class HttpUtils {

    // 利用するサーバー.
    public static final int UNSPECIFIED_SERVER = 0;
    public static final int ONEPAS_SERVER = 1;
    public static final int MICENAVI_SERVER = 2;
    public static final int JSPC_SERVER = 3;

    public static final String UTF_8 = "UTF-8";
    public static final String JSCRIPT_INTERFACE_ANDROID = "Android";
    public static final String APPLICATION_JSON = "application/json";

    public static final String ABOUT_BLANK = "about:blank";
    public static final String TEXT_HTML = "text/html";

    public static final String APPLICATION_PDF = "application/pdf";

    public static final String MESSAGE_RFC822 = "message/rfc822";

    /**
     * OK and ERROR are the first element of the Tuple2 and Tuple3 results and the int returned by
     * downloadToDir and downloadToFile.
     */
    public static final int OK = 0;
    public static final int ERROR = -1;

    public static final int STATUS_INITIAL = 10;
    public static final int STATUS_RUNNING = 11;
    public static final int STATUS_FINISHED = 12;

    /**
     * String型からHTTPPOSTを取得します
     *
     * @param url
     * @param postStr
     * @return String HTTPPOST の body部
     * @throws SocketTimeoutException
     */
    public static String getStringUsingPost(String url, String postStr) throws SocketTimeoutException {
        // Form-encoded POST. Returns "" when no connection could be built, the status is not 200,
        // or an IOException or IllegalAccessError occurs. Only SocketTimeoutException reaches the
        // caller, so a timeout can be told apart from every other failure.
        HttpURLConnection con = null;
        try {
            con = getHttpPostConnection(new URL(url));
            if(null == con) {
                return "";
            }
            // The body must be written before getResponseCode, because reading the code sends the
            // request, and the output stream cannot be opened after that.
            writeCharsToRequest(con, postStr);

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return readFromHttpResponse(con);

        } catch (SocketTimeoutException e) {
            throw e;
        } catch (final IOException e) {
        } catch (final IllegalAccessError e) {
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return "";
    }

    /**
     * String型からHTTPPOST(JSON形式)を取得します
     *
     * @param url
     * @param postStr
     * @param apiKey : API keyを指定しない場合はnullを指定します.
     * @return String HTTPPOST の body部
     * @throws Exception
     */
    public static String getStringByPostJSON(final String url, final String postStr, String apiKey) throws Exception {
        // JSON POST with 30-second timeouts. A non-200 status becomes an Exception carrying the
        // code, for example "Status code is 500. Not 200.". IOExceptions, including timeouts and a
        // malformed URL, propagate unchanged.
        HttpURLConnection con = null;
        try {
            con = getHttpPostJsonConnection(new URL(url));
            if(null == con) {
                throw new Exception("HttpURLConnection Error.");
            }

            // Request properties must be set before the body is written, because writing opens the
            // connection and headers can no longer change after that.
            if(!StringUtils.isEmpty(apiKey)) {
                    con.setRequestProperty("x-api-key", apiKey);
            }
            writeCharsToRequest(con, postStr);

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Status code is " + con.getResponseCode() + ". Not 200.");
            }

            return readFromHttpResponse(con);

        } catch (final IllegalAccessError e) {
            throw new Exception("IllegalAccessError");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * String型からHTTPPOSTを取得します
     *
     * @param url
     * @param _data_key_value
     * @return String HTTPPOST の body部
     * @throws Exception
     */
    public static String getStringByPostMICEnavi(String url, String _data_key_value) throws Exception {
        // Form-encoded POST with 50-second timeouts and chunked streaming; it fails the same way
        // getStringByPostJSON does.
        HttpURLConnection con = null;
        try {
            con = getHttpPostConnection(new URL(url));
            if(null == con) {
                throw new Exception("HttpURLConnection Error.");
            }

            writeCharsToRequest(con, _data_key_value);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Status code is " + con.getResponseCode() + ". Not 200.");
            }
            return readFromHttpResponse(con);

        } catch (final IllegalAccessError e) {
            throw new Exception("IllegalAccessError");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 引数のURLからinputstreamを文字列に変換し、返却する、
     *
     * @param ref_url
     * @return String GETの戻り_html文字列
     * @throws Exception
     */
    public static String getStringByGet(String ref_url) throws Exception {
        // GET that follows redirects and throws for a null connection, a non-200 status or any
        // IOException.
        HttpURLConnection con = null;
        try {
            con = getHttpGetConnection(new URL(ref_url));
            if(null == con) {
                throw new Exception("HttpURLConnection Error.");
            }
            // getResponseCode would connect implicitly as well; calling connect first makes
            // connect failures surface here.
            con.connect();

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Status code is " + con.getResponseCode() + ". Not 200.");
            }

            return readFromHttpResponse(con);
        } catch (final IllegalAccessError e) {
            throw new Exception("IllegalAccessError");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 引数のURLからinputstreamを文字列に変換し、返却する、
     *
     * @param ref_url
     * @return String GETの戻り_html文字列
     */
    public static String getStringUsingGet(String ref_url) {
        // Same request as getStringByGet, but every failure, timeouts included, yields "" instead
        // of an exception.
        HttpURLConnection con = null;
        try {
            con = getHttpGetConnection(new URL(ref_url));
            if(null == con) {
                return "";
            }
            con.connect();

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }

            return readFromHttpResponse(con);
        } catch (final IOException e) {
        } catch (final IllegalAccessError e) {
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return "";
    }

    /**
     * 引数のURLからinputstreamを文字列に変換し、返却する、
     *
     * @param urlStr
     * @return Tuple2 first : エラーコード, second : 返信のBody文字列又はエラー文字列
     * @throws Exception
     */
    public static Tuple2<Integer, String> getStringUsingGet2(final String urlStr) throws Exception {
        // Only a null connection and a non-200 status are turned into ERROR tuples, for example a
        // 404 gives (ERROR, "Response Code: 404"). IOExceptions such as a malformed URL or a
        // timeout propagate.
        HttpURLConnection con = null;
        try {
            con = getHttpGetConnection(new URL(urlStr));
            if(null == con) {
                return Tuple2.of(ERROR, "Connection Error");
            }

            con.connect();

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Tuple2.of(ERROR, "Response Code: " + Integer.toString(con.getResponseCode()));
            }

            return Tuple2.of(OK, readFromHttpResponse(con));
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * JSON POST whose response body is streamed to outFile. The success result is (OK, ""), and
     * any failure becomes (ERROR, message), where the message is the exception's getMessage and
     * may be null.
     */
    public static Tuple2<Integer, String> getToFileUsingPost(final String urlStr, String postString, File outFile,
                                                             TransferStreamInterface streamTransfer) {
        // Empty URL, empty post body or null file is rejected before any connection is opened.
        if(StringUtils.isEmpty(urlStr) || StringUtils.isEmpty(postString) || outFile == null) {
            return Tuple2.of(ERROR, "Arguments Error");
        }

        HttpURLConnection con = null;
        try {
            con = getHttpPostJsonConnection(new URL(urlStr));
            if(null == con) {
                return Tuple2.of(ERROR, "Connection Error");
            }
            writeCharsToRequest(con, postString);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Tuple2.of(ERROR, "Response Code: " + Integer.toString(con.getResponseCode()));
            }

            // streamTransfer may be null, in which case the private downloadToFile falls back to
            // FileUtils.transferStream.
            downloadToFile(con, outFile, streamTransfer);
            return Tuple2.of(OK, "");

        } catch (final SocketTimeoutException e) {
            return Tuple2.of(ERROR, e.getMessage());
        } catch (final IOException e) {
            return Tuple2.of(ERROR, e.getMessage());
        } catch (final IllegalAccessError e) {
            return Tuple2.of(ERROR, e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 指定されたURL先HTML、ドキュメント、ソートのいずれかを sharedfilesフォルダ内に保存する.
     * すでにあるファイルは削除される。
     *
     * @param context
     * @param urlStr
     * @param postString
     * @param outFileName
     * @param streamTransfer
     * @return Tuple2 first : エラーコード, second : 保存したファイルのフルパス又はエラー文字列
     */
    public static Tuple2<Integer, String> getToFileInSharedFiles(Context context, final String urlStr,
                                                                 String postString, String outFileName, TransferStreamInterface streamTransfer) {
        // Resolves the sharedfiles directory, empties it, then posts through getToFileUsingPost
        // into outFileName inside it. On success the second element is the saved file's full path
        // instead of "".
        if(StringUtils.isEmpty(urlStr) || StringUtils.isEmpty(postString) || StringUtils.isEmpty(outFileName)) {
            return Tuple2.of(ERROR, "Arguments Error.");
        }

        final File outFile;
        try {
            final File sharedFilesPath = MyResources.getSharedfilesPath(context);
            if (sharedFilesPath == null) {
                return Tuple2.of(ERROR, "sharedFiles Error.");
            }

            // The directory is emptied before the request is made, so it is emptied even when the
            // download later fails.
            FileUtils.clearDirectory(sharedFilesPath);
            outFile = new File(sharedFilesPath, outFileName);
        } catch (Exception e) {
            return Tuple2.of(ERROR, e.getMessage());
        }

        // The ERROR message from getToFileUsingPost is passed through as is.
        final Tuple2<Integer, String> rslt = getToFileUsingPost(urlStr, postString, outFile, streamTransfer);
        if (rslt.first == OK) {
            return Tuple2.of(OK, outFile.toString());
        }
        return Tuple2.of(ERROR, rslt.second);
    }

    /**
     * HEAD request that returns (OK, "", header fields) on 200 and (ERROR, message, null)
     * otherwise. A null connection is thrown as IOException("Connection Error").
     */
    public static Tuple3<Integer, String, Map<String, List<String>>> getHeader(final String urlStr)
            throws Exception, IllegalAccessError {

        HttpURLConnection con = null;
        try {
            con = getHttpHeadConnection(new URL(urlStr));
            if(null == con) {
                throw new IOException("Connection Error");
            }
            con.connect();

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Tuple3.of(ERROR, "Response Code is not 200.", null);
            }

            // The header map is read before the finally block disconnects.
            return Tuple3.of(OK, "", con.getHeaderFields());

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * String型からHTTPPOST(JSON形式)を取得します(JSPC用)
     *
     * @param _url
     * @param _data_key_value
     * @return String HTTPPOST の body部
     * @throws Exception
     */
    public static String getStringByPostJSPC(String _url, String _data_key_value) throws Exception {
        // JSON POST built by getHttpPostJsonConnectionJSPC, so the body is buffered rather than
        // chunked; it fails the same way getStringByPostJSON does.
        HttpURLConnection con = null;
        try {
            con = getHttpPostJsonConnectionJSPC(new URL(_url));
            if(null == con) {
                throw new Exception("HttpURLConnection Error.");
            }

            writeCharsToRequest(con, _data_key_value);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Status code is " + con.getResponseCode() + ". Not 200.");
            }

            return readFromHttpResponse(con);

        } catch (final IllegalAccessError e) {
            throw new Exception("IllegalAccessError");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Same as getHttpPostJsonConnection except that no chunked streaming mode is set, so
     * HttpURLConnection buffers the body and sends it with a Content-Length header.
     */
    @SuppressWarnings("deprecation")
	private static HttpURLConnection getHttpPostJsonConnectionJSPC(URL url) {

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setReadTimeout(1000 * 30);
            con.setConnectTimeout(1000 * 30);
            con.setRequestProperty("Content-Type", "application/json");

            return con;

        } catch (final Exception e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        } catch (final IllegalAccessError e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        }
    }
    /**
     *
     * @param url
     * @return
     */
    @SuppressWarnings("deprecation")
	private static HttpURLConnection getHttpPostConnection(final URL url) {

        // Form-encoded POST factory with 50-second connect and read timeouts.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setReadTimeout(1000 * 50);
            con.setConnectTimeout(1000 * 50);
            // A chunk length of 0 selects the default chunk size, so the body is streamed rather
            // than buffered in memory.
            con.setChunkedStreamingMode(0);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            return con;

        } catch (final Exception e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        } catch (final IllegalAccessError e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        }
    }

    /**
     *
     * @param url
     * @return
     */
    @SuppressWarnings("deprecation")
	private static HttpURLConnection getHttpPostJsonConnection(final URL url) {

        // JSON POST factory with 30-second timeouts and chunked streaming.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setReadTimeout(1000 * 30);
            con.setConnectTimeout(1000 * 30);
            con.setChunkedStreamingMode(0);
            con.setRequestProperty("Content-Type", APPLICATION_JSON);

            return con;

        } catch (final Exception e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        } catch (final IllegalAccessError e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        }
    }

    /**
     *
     * @param url
     * @return
     */
    public static HttpURLConnection getHttpGetConnection(final URL url) {
        // A null URL yields null instead of a NullPointerException inside getHttpConnection.
        if (url == null) {
            return null;
        }

        return getHttpConnection(url, "GET");
    }

    /**
     *
     * @param url
     * @return
     */
    public static HttpURLConnection getHttpHeadConnection(final URL url) {
        if (url == null) {
            return null;
        }

        return getHttpConnection(url, "HEAD");
    }
    /**
     *
     * @param url
     * @return
     */
    private static HttpURLConnection getHttpConnection(final URL url, final String method) {

        // Shared by GET and HEAD: 50-second timeouts, redirects followed, input enabled and output
        // not. An invalid method name raises ProtocolException, which is an IOException, so that
        // also yields null.
        if (url == null) {
            return null;
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)url.openConnection();
            con.setReadTimeout(1000 * 50);
            con.setConnectTimeout(1000 * 50);
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod(method);
            con.setDoInput(true);

            return con;

        } catch (final IOException e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        } catch (final IllegalAccessError e) {
            if(null != con) {
                con.disconnect();
            }
            return null;
        }
    }


    /**
     *
     * @param con
     * @return
     * @throws IOException
     */
    private static String readFromHttpResponse(HttpURLConnection con) throws IOException {

        // Returns the whole response body as one String, or "" when the buffer is null.
        final StringBuffer sbuf = readFromHttpResponseSBuf(con);
        return sbuf != null ? sbuf.toString() : "";
    }

    /**
     *
     * @param con
     * @return
     * @throws IOException
     */
    private static StringBuffer readFromHttpResponseSBuf(final HttpURLConnection con) throws IOException {
        // InputStreamReader is built without a charset, so the body is decoded with the platform
        // default charset. Errors from close are ignored so they cannot replace the result or the
        // original exception.
        Reader input = null;
        try {
            input = new BufferedReader(new InputStreamReader(con.getInputStream()));

            final StringWriter sw = new StringWriter();
            FileUtils.transferChars(input, sw);
            return sw.getBuffer();

        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (final Exception e) {
            }
        }
    }

    /**
     * メッセージを書き込み
     * @param con
     * @param _data_key_value
     * @throws IOException
     */
    private static void writeCharsToRequest(HttpURLConnection con, String _data_key_value) throws IOException {

        // The text is always encoded as UTF-8, whatever Content-Type the connection declares.
        // Closing the writer also closes the request body stream.
        Writer writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), UTF_8));
            writer.write(_data_key_value);
            writer.flush();

        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (final Exception e) {
            }
        }
    }

    /**
     * The file name comes from the URL's last path segment, so a URL whose path ends in
     * /docs/report.pdf is saved as outDir/report.pdf.
     */
    public static int downloadToDir(final String urlStr, final File outDir, final TransferStreamInterface streamTransfer)
            throws IOException {

        if(StringUtils.isEmpty(urlStr) || outDir == null) {
            return ERROR;
        }

        // getFileNameFromUrl can return null when the URL has no path segment.
        final File outFile = new File(outDir, getFileNameFromUrl(urlStr));
        return downloadToFile(urlStr, outFile, streamTransfer);
    }


    /**
     * GET download to a file. Returns OK, or ERROR for empty arguments, a null connection, an
     * IllegalAccessError or a non-200 status other than 404. A 404 and any other IOException are
     * thrown instead.
     */
    public static int downloadToFile(final String urlStr, final File outFile, final TransferStreamInterface streamTransfer)
            throws IOException {

        if(StringUtils.isEmpty(urlStr) || outFile == null) {
            return ERROR;
        }

        HttpURLConnection con = null;
        try {
            con = getHttpGetConnection(new URL(urlStr));
            if(null == con) {
                return ERROR;
            }
            con.connect();

            // 404 is separated from other non-200 codes so callers receive an exception for a
            // missing resource rather than a plain ERROR.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if(con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new IOException("Status Code 404");
                } else {
                    return ERROR;
                }
            }

            // This overload only streams the body; the status has already been checked above.
            downloadToFile(con, outFile, streamTransfer);
            return OK;

        } catch (final SocketTimeoutException e) {
            throw e;
        } catch (final IOException e) {
            throw e;
        } catch (final IllegalAccessError e) {
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an IllegalAccessError, since every other path returns or throws
        // inside the try.
        return ERROR;
    }
    /**
     *
     * @param postMap
     * @return
     */
    public static String getPostString(final Map<String, String> postMap) {

        // Joins entries as key=value pairs separated by "&", in the map's iteration order, without
        // encoding keys or values. For example, an insertion-ordered map {a=1, b=2} gives
        // "a=1&b=2". A null map gives null and an empty map gives "".
        if(postMap == null) {
            return null;
        } else if(postMap.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = null;
            for (String key : postMap.keySet()) {
                // The builder is created on the first entry, so "&" goes only between pairs and
                // never in front of the first one.
                if(null == sb) {
                    sb = new StringBuilder();
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(postMap.get(key));
            }
            return sb != null ? sb.toString() : null;
        }
    }

    /**
     * URLからファイル名を取得する
     *
     * @param urlStr URL
     * @return ファイル名
     */
    public static String getFileNameFromUrl(final String urlStr) {
        // Returns the text after the last "/" of the URI path. An empty string is returned
        // unchanged, and Uri.getLastPathSegment returns null when there is no path.
        if (urlStr.isEmpty()) {
            return urlStr;
        }
        Uri uri = Uri.parse(urlStr);
        return uri != null ? uri.getLastPathSegment() : "";
    }

    /**
     * Copies the raw response bytes into outFile, creating or overwriting it. A non-null
     * streamTransfer takes over the copy from FileUtils.transferStream. The output is flushed,
     * then closed before the input, and close errors are ignored.
     */
    private static void downloadToFile(final HttpURLConnection con, final File outFile,
                                       final TransferStreamInterface streamTransfer) throws IOException {

        OutputStream out = null;
        InputStream in = null;

        try {
            in = new BufferedInputStream(con.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            if (streamTransfer != null) {
                streamTransfer.transferStream(in, out);
            } else {
                FileUtils.transferStream(in, out);
            }

            out.flush();

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final Exception e) {
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (final Exception e) {
            }
        }
    }
}
