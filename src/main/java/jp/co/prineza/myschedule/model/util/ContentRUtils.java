/*
 * Rewrites Uris by path segment: replacing the last segment, finding the index of a segment, and
 * cutting the path after a given index. The rebuilt Uris copy only the scheme, the encoded
 * authority and the path, so any query or fragment in the input is dropped.
 */
package jp.co.prineza.myschedule.model.util;

import android.net.Uri;

import java.util.List;

public class ContentRUtils {

    /**
     * 引数のuriの最後のsegmentを引数のsegmentに置き換える。
     * @param uri スキーマ名＋セグメント１＋...＋セグメントN
     * @param segment 最後のセグメントと置き換えるセグメント文字列
     * @return 最後を引数のsegmentに置き換えたUri
     */
    public static Uri changeLastPathSegment(final Uri uri, final String segment) {
        if (uri == null || StringUtils.isEmpty(segment)) {
            return uri;
        }

        // Returning the same instance when nothing changes also keeps any query or fragment that
        // the rebuild would drop.
        if (segment.equals(uri.getLastPathSegment())) {    // 最後のsegmentを変える必要無いので
            return uri;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());

        List<String> segments = uri.getPathSegments(); // 最後のセグメント以外を追加する
        for (int i = 0, LEN = segments.size() - 1; i < LEN; i++) {
            builder.appendPath(segments.get(i));
        }

        builder.appendPath(segment);
        return builder.build();
    }

    /**
     * セグメント文字列を探し、最初に現れたらその添え字（0始まり）を返す。
     * @param uri スキーマ名＋セグメント１＋...＋セグメントN
     * @param segmentString 探すセグメント文字列
     * @return セグメントN以内で最初に現れた場合その添え字（0始まり）返す。現れない、またはパラメータ不正の場合は-1を返す。
     */
    public static int indexOfSegment(final Uri uri, final String segmentString) {
        if (uri == null || StringUtils.isEmpty(segmentString)) {
            return -1;
        }

        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() == 0) {
            return -1;
        }
        // Exact, case-sensitive match against the decoded segments, and the first occurrence wins;
        // for example, /x/y/x with "x" gives 0.
        return segments.indexOf(segmentString);
    }

    /**
     * 指定された添え字のセグメントまでで構成された新しいuriを返す。
     * 例：http://hoge/hoge/fuga1/fuga2/hoge2.json => indexOfSegment=1の場合http://hoge/hoge/fuga1
     * @param uri スキーマ名＋セグメント１＋...＋セグメントN
     * @param indexOfSegment セグメントN以内のindexOfで取得したセグメント添え字（0始まり） 0以上N未満の添え字の場合のみ正常動作をします。
     * @return 指定された添え字のセグメントまでで構成されたuri、uriが不正の場合nullを返す。
     * @throws IndexOutOfBoundsException 添え字が範囲外の場合
     */
    public static Uri suburi(final Uri uri, final int indexOfSegment) {
        if (uri == null) {
            return null;
        }

        List<String> segments = uri.getPathSegments();
        if (segments == null) {
            return null;
        }

        final int LEN = segments.size();
        // Valid indexes run from 0 to size-1. For /hoge/fuga1/fuga2, index 1 keeps hoge and fuga1.
        // An empty path throws for every index.
        if (indexOfSegment < 0 || indexOfSegment >= LEN) {
            throw new IndexOutOfBoundsException("indexOfSegment must be index of segments.");
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());
        final int END = indexOfSegment + 1;
        for (int i = 0, length = END; i < length; i++) {
            builder.appendPath(segments.get(i));
        }

        return builder.build();
    }

}
