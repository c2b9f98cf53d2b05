/*
 * Static string helpers for joining values with separators, checking for empty or placeholder
 * text, building labels that end in a full-width closing parenthesis, splitting a "[title]url"
 * string into a Tuple2, and making part of a text clickable. The builder-based methods append to
 * the StringBuilder they are given, or to a new one when it is null, and return that same builder,
 * so several calls can fill one buffer. buildSeparaterString wraps buildSeparaterSB and returns
 * the whole builder as a String.
 */
package jp.co.prineza.myschedule.model.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import java.util.List;
import java.util.Objects;

import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;

public class StringUtils {
	
	//全角カッコ
	public static final char LEFT_PARENTHESIS = '（';
	public static final char RIGHT_PARENTHESIS = '）';
	
	public static final String SPACE_SLASH = " / ";
	public static final String SLASH = "/";
	
    /**
     * Joins with "_" through the shared helper; for {3, 14, 7} the builder gains "3_14_7".
     */
    public static StringBuilder appendUnderSepString(int[] strings, StringBuilder sb) {
        return StringUtils.appendSeparotedString(strings, "_", sb);
    }
    
    /**
     * Appends all items of <code>strings</code> , with <code>separator</code> separated,
     * to <code>sb</code>.
     */
    private static StringBuilder appendSeparotedString(int[] strings,
            String separator, StringBuilder sb) {
        // A null builder is replaced with a new one, so the caller must use the return value in
        // that case; otherwise the caller's builder is changed in place and returned.
        if (sb == null) {
            sb = new StringBuilder();
        }
        
        // This runs after the builder is created, so a null or empty array still gives a non-null,
        // unchanged builder.
        if (strings == null || strings.length == 0) {
            return sb;
        }

        if (separator == null) {
            separator = "";
        }
        for (int i = 0, len = strings.length; i < len; ++i) {
            // The separator goes before every element but the first, which gives n-1 separators
            // for n values.
            if (i != 0) {
                sb.append(separator);
            }
            sb.append(strings[i]);
        }
        
        return sb;
    }
    
    /**
     * Null and zero length both count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
    
    /**
     * 左側の文字列の後ろに全角閉じカッコを付け、右側の文字列の表示名とつなげる
     * @param lhs 左側の文字列
     * @param rhs 右側の文字列
     * @return 連結文字列。rhs が null のときは null
     */
    public static String catStringsWithRightParenthesis(String lhs, String rhs) {
    	if (rhs == null) {
    		return null;
    	}
    	
    	StringBuilder sb = new StringBuilder();
    	
    	// An empty lhs is skipped the same way as null, so ("", "B") gives only the display name
    	// of "B" with no parenthesis.
    	if (lhs != null && !lhs.isEmpty()) {
    		sb.append(lhs).append(RIGHT_PARENTHESIS);
    	}
    	sb.append(Common.toDisplayName(rhs));
    	return sb.toString();
    }
    
    /**
     * @param integers カンマ区切りで追加する整数のリスト
     */
    public static StringBuilder appendCommaCSVString(List<Integer> integers,
            StringBuilder sb) {

        return StringUtils.appendSeparotedInteger(integers, ",", sb);
    }
    
    /**
     * Works like appendSeparotedString but reads boxed Integers by index; StringBuilder appends a
     * null element as "null", so [1, 2] with "," gives "1,2".
     */
    private static StringBuilder appendSeparotedInteger(List<Integer> integers,
            String separator, StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        
        if (integers == null || integers.isEmpty()) {
            return sb;
        }

        if (separator == null) {
            separator = "";
        }

        for (int i = 0, len = integers.size(); i < len; ++i) {
            if (i != 0) {
                sb.append(separator);
            }
            sb.append(integers.get(i));
        }
        return sb;
    }

    /**
     * 文字列が、nullでなく、空ではなく、"-" ( 半角ハイフン )と、"－" ( 全角ハイフン )
     * と等価でなければ、有効データとし、true を返す。
     * @param value 有効データを確認する文字列
     * @return 有効データであれば、true。それ以外は false
     */
    public static boolean isValidData(String value) {
        // Both the half-width "-" and the full-width "－" count as placeholders; any other text,
        // including whitespace, is valid.
        return !isEmpty(value) && !"-".equals(value) && !"－".equals(value);
    }

    /**
     * 	文字列リストを使って区切り文字で区切られた文字列を組み立てる
     *
     *	@attention 渡された文字列のリストが null のとき、 NullPointerException をスローする。
     *
     * @param lst 文字列のリスト
     * @param sep 区切り文字。 null のときは区切り文字を使用しない。
     * @param head 先頭に配置する文字列。 null のときは、空文字列と同じ動作を行う。
     * @param tail 末尾に配置する文字列。 null のときは、空文字列と同じ動作を行う。
     * @param sb 結果を追加する StringBuilder。 null のときは、新しく組み立てる。
     * @return 組み立てた文字列。
     */
    public static String buildSeparaterString( List<String> lst,
    		String sep, String head, String tail, StringBuilder sb ) {
    	StringBuilder res;

    	// buildSeparaterSB always returns a builder, so the result is everything in it, including
    	// any text the caller's sb already held.
    	res = buildSeparaterSB( lst, sep, head, tail, sb );
    	if ( res != null ) {
    		return res.toString();
    	} else {
    		return "";
    	}
    }

    /**
     * 	文字列リストを使って区切り文字で区切られた文字列を組み立てる
     *
     *	@attention 渡された文字列のリストが null のとき、 NullPointerException をスローする。
     *
     * @param lst 文字列のリスト
     * @param sep 区切り文字。 null のときは区切り文字を使用しない。
     * @param head 先頭に配置する文字列。 null のときは、空文字列と同じ動作を行う。
     * @param tail 末尾に配置する文字列。 null のときは、空文字列と同じ動作を行う。
     * @param sb 結果を追加する StringBuilder。 null のときは、新しく組み立てる。
     * @return sbのメンバとして追加した StringBuilder。戻り値が不要なときは無視してよい。
     */
    public static StringBuilder buildSeparaterSB( List<String> lst,
    		String sep, String head, String tail, StringBuilder sb ) {
        String pre;

        // A null list fails here, before sb is touched.
        Objects.requireNonNull(lst, "strings must not null.");
        if ( sb == null ) {
            sb = new StringBuilder();
        }            

        pre = "";
        if ( sep == null ) {
            sep = "";
        }
        if ( head == null ) {
        	head = "";
        }
        sb.append( head );

        // pre becomes sep after every element, null or not, so null entries are dropped but still
        // move the separator: ["a", null, "b"] with "," gives "a,b", and [null, "b"] gives ",b".
        for( String s : lst ) {
            if( s != null ) {
                sb.append( pre ).append( s );
            }
            pre = sep;
        }
        if( tail == null ) {
            tail = "";
        }
        sb.append( tail );

        return sb;
    }

	public static List<String> toPlainTextList(List<String> stringList) {
		// Each element is replaced in place and the same list is returned, so the list must
		// support set; an unmodifiable list throws UnsupportedOperationException.
		Objects.requireNonNull(stringList, "stringList must not be null.");
		int size = stringList.size();
		for (int i = 0; i < size; ++i) {
			stringList.set(i, Common.toPlainText(stringList.get(i)));
		}
		return stringList;
	}
	
	/**
	 * 文字列から URL 表示名 ( [] で囲まれた文字列 ) と、 URL を取り出す。該当する文字列が
	 * 無いときは、空文字列とする。
	 * 
	 * @param urlStr urlタグ
	 * @return URL 表示名と、 URL をペアで格納したオプジェクト。
	 */
	public static Tuple2<String, String> parseRelatedWebsite(String urlStr) {
		// Null or empty input returns null, not a pair of empty strings.
		if (isEmpty(urlStr)) {
			return null;
		}

		// The lazy pattern takes the shortest bracketed run with its brackets, so only the first
		// [..] counts as the title.
		String tit = Common.extract1stMatchString( "\\[.*?\\]", urlStr );
		String url;

		// With no brackets, the whole input becomes the URL and the title is empty.
		if ( isEmpty( tit )  ) {
			tit = "";
			url = urlStr;
		} else {
			// The lookarounds drop the brackets from the match and take everything after the
			// closing bracket, so "[Docs]abc" gives title "Docs" and URL "abc".
			tit = Common.extract1stMatchString( "(?<=\\[).*?(?=\\])", tit );
			url = Common.extract1stMatchString( "(?<=\\]).*", urlStr );
		}
		if ( tit == null ) {
			tit = "";
		}
		if ( url == null ) {
			url = "";
		}
		return new Tuple2<String, String>( tit, url );
	}

	public static int charCount(final String text, final String c) {
		int result = 0;
		// Each one-character substring is compared with c, so a c of two or more characters never
		// matches and gives 0; a null text throws NullPointerException.
		for (int i = 0; i < text.length(); i++) {
			if (text.substring(i, i + 1).equals(c)) {
				result++;
			}
		}
		return result;
	}
	
	public static String catPostName(String name1, String name2) {
		StringBuilder sb = new StringBuilder();
		// Same shape as catStringsWithRightParenthesis but never returns null: ("A", null) gives
		// "A）" and (null, null) gives "".
		if(name1 == null || "".equals(name1)) {
			
		} else {
			sb.append(name1).append("）");
		}
		sb.append( ((name2 == null) || "".equals(name2)) ? "" : Common.toDisplayName(name2) );
		return sb.toString();
	}
	
	public static SpannableStringBuilder setClickableToText(String clickStr,
			ClickableSpan clickableSpan, String strText) {
		// Only the first occurrence is marked; for "here" in "tap here", s is 4 and e is 8.
		int s = strText.indexOf(clickStr);
		int e = s + clickStr.length();
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				strText);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the clickable
		// range.
		spannableString.setSpan(clickableSpan, s, e,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
}
