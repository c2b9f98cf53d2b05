/*
 * Builds printable HTML for a conference session or a single presentation from the local SQLite
 * database and hands a loaded WebView to the Android print framework. create picks a generator by
 * print type; each generator opens its own readable database, and getHtml fills the session
 * template, then adds a presentation index and the presentation bodies, all by replacing
 * {PLACEHOLDER} tokens in HTML templates read from the html directory. The helper methods share
 * one open SQLiteDatabase passed down from the caller and close only their own cursors. Callers
 * are expected to call create, wait for the WebView to load, then call printWebView; the
 * shouldShowWarning methods decide separately whether to show a notice about missing images.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSikaiShozoku;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

public class PrintContents {
	
	/**
	 * Print-type selectors for create: 1 renders a whole session with all its presentations, 2
	 * renders one presentation under its session header.
	 */
	public static final int PRINT_TYPE_SESSION = 1;
	public static final int PRINT_TYPE_ENDAI = 2;

	/**
	 * 印刷種別に応じて、指定IDに紐づく演題情報をWebViewに出力する
	 * 
	 * @param view
	 * @param printType
	 * @param id
	 */
	public static void create(WebView view, int printType, int id) {
		
		// Stays null for an unknown print type, so the empty check below returns without loading
		// anything.
		String data = null;
		switch (printType) {
		case PRINT_TYPE_SESSION:
			//セッションに紐づく演題を全て表示
			data = getHtmlFromSession(view.getContext(), id);
			break;
		case PRINT_TYPE_ENDAI:
			//単体の演題を表示
			data = getHtmlFromEndai(view.getContext(), id);
			break;
		default:
			break;
		}
		//データが無いときはそのまま何もせずに戻る
		if (StringUtils.isEmpty(data)) return;

		// The base URL lets relative image names in the HTML, such as noimg.png or image file
		// names without a URL prefix, resolve to the app's local image location.
		String baseUrl = FileUtils.getBaseUrlImg(view.getContext());
		view.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", "about:blank");
	}

	/**
	 * セッションID指定で、印刷での注意文を表示するか否か
	 * 
	 * @param context
	 * @param sessionId
	 * @return 
	 */
	public static boolean shouldShowWarningFromSession(Context context, int sessionId) {
		// Non-positive IDs are treated as "no session", so no database lookup is made.
		if (sessionId <= 0) {
			return false;
		}
		
		//セッションIDに紐づく演題IDを取得
		List<Integer> endaiIDList = TrnEndai.getEndaiListFromSession(context, sessionId);
		//OFFLINE且つ所定のファイルがアプリ内に存在するか
		return shouldShowWarning(context, endaiIDList);
	}

	/**
	 * 演題ID指定で、印刷での注意文を表示するか否か
	 * @param context
	 * @param endaiId
	 * @return 
	 */
	public static boolean shouldShowWarningFromEndai(Context context, int endaiId) {
		if (endaiId <= 0) {
			return false;
		}
		
		// Wraps the single ID in a list so both entry points share the same list-based check.
		List<Integer> endaiIDList = new ArrayList<Integer>();
		endaiIDList.add(endaiId);
		//OFFLINE且つ所定のファイルがアプリ内に存在するか
		return shouldShowWarning(context, endaiIDList);
	}

	/**
	 * 印刷での注意文を表示するか否か
	 * 
	 * @param context
	 * @param endaiIDList
	 * @return 
	 */
	private static boolean shouldShowWarning(Context context, List<Integer> endaiIDList) {
		// Returns true only when all three hold: a chart image URL is configured, the device is
		// offline, and TrnEndai.hasImgFile2 reports image files for the given presentations; any
		// SQLiteException also yields false.
		String chartUrl = SysSettei.getChartUrl(context);
		if ((chartUrl == null) || (chartUrl.length() == 0)) {
			return false;
		}
		
		// While online, chart images load from the network URL, so no warning is needed.
		if (Common.isConnected(context)) {
			return false;
		}
		
		//OFFLINE且つ所定のファイルがアプリ内に存在するか
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase sqldb = null;
        try {
        	sqldb = mySQLiteOpenHelper.getReadableDatabase();
        	return TrnEndai.hasImgFile2(sqldb, endaiIDList);
        } catch (SQLiteException e) {
            return false;
        } finally {
            // The helper is closed only if a database was actually obtained; if
            // getReadableDatabase threw, sqldb is still null and nothing is closed.
            if (sqldb != null) {
            	mySQLiteOpenHelper.close();
            }
        }
	}

	/**
	 * セッションに紐づく演題情報を出力したHTMLを取得する
	 * 
	 * @param context
	 * @param sessionId
	 * @return 
	 */
	public static String getHtmlFromSession(Context context, int sessionId) {
		// Returns null for non-positive IDs, on any SQLiteException, or when no presentation list
		// is found; create treats null as nothing to print.
		if (sessionId <= 0) {
			return null;
		}
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase sqldb = null;
        try {
        	sqldb = mySQLiteOpenHelper.getReadableDatabase();
            //セッションIDに紐づく演題IDを取得
            List<Integer> endaiIDList = TrnEndai.getEndaiListFromSession(sqldb, sessionId);
            // A non-null list, even an empty one, still produces the session header; getHtml then
            // finds no index and marks the page as opened from the presentation screen.
            if (endaiIDList != null) {
            	//セッション情報のHTMLを取得
            	return getHtml(context, sqldb, sessionId, endaiIDList, true);
            }
        	return null;
        } catch (SQLiteException e) {
        	return null;
        } finally {
            if (sqldb != null) {
            	mySQLiteOpenHelper.close();
            }
        }
	}

	/**
	 * 単体の演題情報を出力したHTMLを取得する
	 * 
	 * @param context
	 * @param endaiId
	 * @return 
	 */
	public static String getHtmlFromEndai(Context context, int endaiId) {
		// Looks up the owning session so the single presentation is printed under its session
		// header; isWholeSession=false means no index is built.
		if (endaiId <= 0) {
			return null;
		}
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase sqldb = null;
        try {
        	sqldb = mySQLiteOpenHelper.getReadableDatabase();
        	//セッションIDを取得
            int sessionId = TrnEndai.getSessionIdFromEndai(sqldb, endaiId);
            //演題情報のHTMLを取得
            List<Integer> endaiList = new ArrayList<Integer>();
            endaiList.add(endaiId);
            // If the lookup finds no session, getSessionSB finds no row and getHtml returns an
            // empty string, which create treats like no data.
            return getHtml(context, sqldb, sessionId, endaiList, false);
        } catch (SQLiteException e) {
        	return null;
        } finally {
            if (sqldb != null) {
            	mySQLiteOpenHelper.close();
            }
        }
	}

	/**
	 * 指定したセッション・演題について、HTML(の断片)を取得する
	 * 
	 * @param context
	 * @param sqldb
	 * @param sessionId
	 * @param endaiList
	 * @param isWholeSession
	 * @return 
	 */
	private static String getHtml(Context context, SQLiteDatabase sqldb, int sessionId, List<Integer> endaiList, boolean isWholeSession) {
    	//セッション情報のHTMLを取得
    	StringBuilder sessionSb = getSessionSB(context, sqldb, sessionId);
    	// Without a session header there is nothing to put the presentations into, so an empty
    	// string is returned instead of null.
    	if ((sessionSb == null) || (sessionSb.length() == 0)) {
    		return "";
    	}
        
    	// Stays null when isWholeSession is false, which forces the {FROM_ENDAIGAMEN} branch
    	// below.
    	String index = null;
		if (isWholeSession) {
	        //指定セッションに演題が一つ以上登録されている場合は、演題インデックスを取得
	    	index = getEndaiIndex(context, sqldb, endaiList);
	    	// getEndaiIndex returns null on failure and "" when every presentation is skipped; in
	    	// both cases {PART_INDEX} is left in place.
	    	if ((index != null) && (!index.isEmpty())) {
	    		sessionSb = Common.replaceSB("{PART_INDEX}", index, sessionSb);
	    	}
		}

		// Covers both single-presentation printing and a session whose index came out empty; the
		// template receives "1" to switch to the presentation-screen layout.
		if ((index == null) || index.isEmpty()) {
			//インデックスが無い場合は、演題画面からの表示として扱う
    		sessionSb = Common.replaceSB("{FROM_ENDAIGAMEN}", "1", sessionSb);
        }
    	String endaiHtml = getEndaiSB(context, sqldb, endaiList);
    	// A null from getEndaiSB (no rows or an error) becomes an empty string, so the placeholder
    	// never remains in the output.
    	sessionSb = Common.replaceSB("{PART_ENDAI}", endaiHtml != null ? endaiHtml : "", sessionSb);

    	//ペーパーイベントの場合は「開催日時・場所」を無効にする
    	boolean isPaperEvent = EventUtils.isPaperEvent(context);
		// The flag is "1" for a paper event and "0" otherwise.
		Common.replaceSB("{DATETIME_PLACE_DISABLE}", isPaperEvent ? "1" : "0", sessionSb);

        return sessionSb.toString();
	}

	/**
	 * WebViewのコンテンツを印刷する
	 * 
	 * @param rootContext
	 * @param view
	 * @param jobName
	 */
	public static void printWebView(Context rootContext, WebView view, String jobName) {
		
		// Nothing is printed without a view or a non-empty job name.
		if (view == null) return;
		
		if ((jobName == null) || ((jobName.length() == 0))) return;

		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) rootContext.getSystemService(Context.PRINT_SERVICE);

		// Create a print adapter and a print job with it
		PrintDocumentAdapter printAdapter = MyCompatUtils.createDocumentAdapter(view, jobName);
		// The print job title is the event app name when one is set, otherwise the app_name
		// string, followed by " Documents"; e.g. an event name "X" gives "X Documents". The
		// jobName argument goes only to the document adapter.
		String eventAppName = EventUtils.getEventAppName(rootContext);
		String strAppName = (StringUtils.isEmpty(eventAppName)) ? rootContext.getString(R.string.app_name) : eventAppName;
		// Default PrintAttributes leave paper size and margins to the system print dialog.
		printManager.print(strAppName + " Documents", printAdapter, new PrintAttributes.Builder().build());
    }
	
	/**
	 * セッションデータを取得する
	 * 
	 * @param context
	 * @param sqldb
	 * @param sessionId
	 * @return 
	 */
    private static StringBuilder getSessionSB(Context context, SQLiteDatabase sqldb, int sessionId) {
        // Returns the filled print.html template as a StringBuilder, or null when the session row
        // is missing or any exception occurs, including a failure reading the template.
        Cursor cursor = null;
        try {
            String sql = 
            		"SELECT mke.keisiki_name, ts.session_name, " +
            		"mka.kaijo_name, mn.kaisaibi, ts.start_time, ts.end_time, " +
            		"ts.kyosaisha_name, ts.description, " +
            		"mg.gakkai_name, ts.japanese, ts.english, ts.doji_tuyaku, " +
            		"icon4, icon5, icon6, icon7, icon8, icon9, icon10, fk_mst_nittei " +
            		"FROM trn_session AS ts " +
            		"INNER JOIN mst_keisiki AS mke ON ts.fk_mst_keisiki = mke.pk_mst_keisiki " +
            		"INNER JOIN mst_nittei AS mn ON ts.fk_mst_nittei = mn.pk_mst_nittei " +
            		"INNER JOIN mst_kaijo AS mka ON ts.fk_mst_kaijo = mka.pk_mst_kaijo " +
            		"INNER JOIN mst_gakkai AS mg ON ts.fk_mst_gakkai = mg.pk_mst_gakkai " +
            		"WHERE pk_trn_session=?";
            // The session ID is bound as a query argument instead of being formatted into the SQL
            // string.
            String[] selectionArgs = {Integer.toString(sessionId)};
            cursor = sqldb.rawQuery(sql,
                    selectionArgs);
            // The INNER JOINs drop the session if any of its form, date, room or society rows is
            // missing, which also yields null here.
            if (!cursor.moveToFirst()) {
            	return null;
            }

            // Cursor indexes follow the SELECT order: 0 form, 1 session name, 2 room, 3 date, 4
            // start, 5 end, 6 organizer, 7 description, 8 society, 9 to 18 flag columns, 19 date
            // foreign key.
            String gakkai_name = cursor.getString(8);
            if (gakkai_name == null) gakkai_name = "";
            
            String keisiki_name = cursor.getString(0);
            if (keisiki_name == null) keisiki_name = "";

            String session_name = cursor.getString(1);
            if (session_name == null) session_name = "";

            String kaisaibi = cursor.getString(3);
            if (kaisaibi == null) kaisaibi = "";

            String end_time = cursor.getString(5);
            if (end_time == null) end_time = "";

            // The time range is shown only when a start time exists and the session is not on the
            // all-dates row; e.g. start "09:00" and end "10:30" give "09:00-10:30", and a missing
            // end gives "09:00-".
            String start_time = cursor.getString(4);
            String time;
            //開始時間が空でなく、日程IDが99でない場合
            if (!StringUtils.isEmpty(start_time) &&
            		(MstNittei.PK_MST_NITEI_VALUE_ALL_DATES != cursor.getInt(19)))
            	time = String.format("%s-%s", start_time, end_time);
            else
            	time = "";

            String kaijo_name = cursor.getString(2);
            if (kaijo_name == null) kaijo_name = "";

            String kyosha_name = cursor.getString(6);
            if (kyosha_name == null) kyosha_name = "";

            String description = cursor.getString(7);
            if (description == null) description = "";
            
            // Builds the part-2 filter text from ten flag columns (japanese, english, doji_tuyaku,
            // icon4 to icon10), where a value of 1 adds the matching name.
            StringBuilder shiborikomi2_all = new StringBuilder();
            String shiborikomi_name[] = null;
            // j runs 0..9 and indexes both the cursor (columns 9..18) and the name array, so the
            // array from getNitteihyoStrings must hold at least ten entries in that order.
            for (int j=0; j<10; j++) {
            	int k = j + 9; //japanese/english/doji_tuyaku/icon4-10のカラムインデックス
            	// The names are loaded only when the first flag is set, which also marks whether a
            	// separator is needed; e.g. japanese=1 and icon5=1 give names[0] + " / " +
            	// names[4].
            	if (cursor.getInt(k) == 1) {
            		if (shiborikomi_name == null) {
            			//絞り込み情報を取得
            			shiborikomi_name = ResourceConverter.getNitteihyoStrings(sqldb, context.getResources());
            		} else {
            			shiborikomi2_all.append(" / ");
            		}
            		shiborikomi2_all.append(shiborikomi_name[j]);
            	}
            }
            
            // A fresh template copy is read on every call, so the replacements never alter a
            // cached template.
            StringBuilder sb = new StringBuilder(FileUtils.readFromHtmlDirSBuf(context, "print.html"));

			sb = Common.replaceSB("{GAKKAINAME}", gakkai_name, sb);
			sb = Common.replaceSB("{KEISHIKI}", keisiki_name, sb);
			sb = Common.replaceSB("{SESSION}", session_name, sb);
			sb = Common.replaceSB("{STARTDATE}", kaisaibi, sb);
			sb = Common.replaceSB("{STARTTIME}", time, sb);
			sb = Common.replaceSB("{KAIJO}", kaijo_name, sb);
			sb = Common.replaceSB("{KYOSAI}", kyosha_name, sb);
			// Chair and moderator lines come from a separate query that shares this database
			// connection.
			sb = Common.replaceSB("{ZATYO_ALL}", getAllZatyo(sqldb, sessionId), sb);
			sb = Common.replaceSB("{DESCRIPTION}", description, sb);
			sb = Common.replaceSB("{SHIBORIKOMI_PART1_ALL}", getAttributes(sqldb, sessionId, context), sb);
			sb = Common.replaceSB("{SHIBORIKOMI_PART2_ALL}", shiborikomi2_all.toString(), sb);

			String japanese;
            // Tells the template which language variant to show: "1" when ResourceConverter.isJa()
            // is true, "2" otherwise.
            if (ResourceConverter.isJa()) {
            	japanese = "1";
            } else {
            	japanese = "2";
            }
			sb = Common.replaceSB("{JAPANESE}", japanese, sb);

			return sb;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * セッションに紐づく座長・司会の一覧をHTMLの情報の形に取得する
     * 
     * @param sqldb
     * @param sessionId
     * @return 
     */
    private static String getAllZatyo(SQLiteDatabase sqldb, int sessionId) {
    	// Rows whose name is a half-width or full-width dash placeholder are filtered in SQL; rows
    	// ordered by display_order give the print order.
    	String sql = String.format(
    			"SELECT post, sikai_name, shozoku_list, hosoku " +
    			"FROM trn_sikai " +
    			"WHERE fk_trn_session=%s AND sikai_name!=\"-\" AND sikai_name!=\"－\" " +
    			"ORDER BY display_order",
    			Integer.toString(sessionId)
    			);
        Cursor cursor = null;
        try {
           cursor = sqldb.rawQuery(sql, null);

           // Each kept row becomes "[post] " (only if post is non-empty), then name, then the
           // hosoku column, then affiliations; rows are separated by "<br>".
           StringBuilder allZatyo = new StringBuilder();
           sql = Integer.toString(sessionId);
           // brk starts empty and becomes "<br>" after the first written row, so there is no
           // leading line break and skipped rows add none.
           String brk = "";
           while (cursor.moveToNext()) {
        	   //座長・司会名
        	   String name = cursor.getString(1);
        	   if (name == null) name = "";
        	   if (name.equals("")) continue; //名前が無いものは除く

        	   allZatyo.append(brk); //HTML上の改行

        	   //役職名
        	   String post = cursor.getString(0);
        	   if (post == null) post = "";
        	   if (!post.equals("")) {
        		   allZatyo.append("[");
        		   allZatyo.append(post);
        		   allZatyo.append("] ");
        	   }

				allZatyo.append(name).append(cursor.getString(3));

        	   String shozoku = cursor.getString(2); //所属は複数ある可能性も考慮
        	   if (!StringUtils.isEmpty(shozoku)) {
        		   // shozoku_list holds one or more affiliation references that TrnSikaiShozoku
        		   // resolves to names within this session.
        		   List<String> shozokuList = TrnSikaiShozoku.getShozokuNameList(sqldb, sessionId, shozoku);
        		   if ((shozokuList != null) && (!shozokuList.isEmpty())) {
        			   // Affiliation names are appended through StringUtils.buildSeparaterSB with
        			   // " / " between them and full-width parentheses as prefix and suffix.
        			   allZatyo = StringUtils.buildSeparaterSB(shozokuList, " / ", String.valueOf('（'), String.valueOf('）'), allZatyo);
        		   }
        	   }

        	   brk = "<br>";
           }

           return allZatyo.toString();
        } catch (Exception e) {
            // On any error the chair block is left empty instead of failing the whole session
            // page.
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * セッションに紐づく絞り込み情報の一覧を取得する
     * 
     * @param sqldb
     * @param sessionId
     * @param context
     * @return 
     */
    private static String getAttributes(SQLiteDatabase sqldb, int sessionId, Context context) {
        Cursor cursor = null;
        String sql = 
        		"SELECT attribute_name " +
        		"FROM trn_session_attribute " +
        		"INNER JOIN mst_session_attribute_name ON " +
        			"fk_mst_session_attribute_name=pk_mst_session_attribute_name " +
        		"WHERE fk_trn_session=? " +
        		"ORDER BY " + MstSessionAttributeName.getSortColumnName(context);
        String[] selectionArgs = {Integer.toString(sessionId)};
        try {
            cursor = sqldb.rawQuery(sql, selectionArgs);

            StringBuilder sb = new StringBuilder();

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Null or empty attribute names are skipped so they add no stray separators.
                if ((name == null) || (name.isEmpty())) continue;

                // The separator is added only once something is already in the builder; e.g. "A",
                // "", "B" gives "A / B".
                if (sb.length() != 0) {
                	sb.append(" / ");
                }
                sb.append(name);
            }
            
            return sb.toString();
        } catch (SQLiteException e) {
        	
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when an SQLiteException was caught, so query failure yields an empty
        // attribute list.
        return "";
    }

    /**
     * 演者・所属の情報をHTMLの形で取得する
     * 
     * @param sqldb
     * @param endaiId
     * @return 
     */
    private static String getAllEnjaShozoku(SQLiteDatabase sqldb, int endaiId) {
		// Each record is read as 0 post, 1 presenter name, 2 affiliation order list, 3 suffix
		// appended right after the name.
		List<String[]> records = TrnChosha.getPostEnjaShozoku(sqldb, endaiId);
		
		String brk = "";
		StringBuilder sb = new StringBuilder();
		for (String[] record : records) {
			//演者名
			String enja = record[1]; 
			// Records without a presenter name are skipped entirely, and no "<br>" is written for
			// them.
			if ((enja == null) || (enja.isEmpty())) continue;
			
			sb.append(brk); //HTML上の改行

			//役職名
			String post = record[0]; 
			if ((post != null) && (!post.isEmpty())) {
				sb.append("[").append(post).append("] ");
			}

			sb.append(enja).append(record[3]);
			
			//所属名(複数の所属名が設定されている場合は、「 / 」区切で表示)
			String orders = record[2];
			if (orders != null && (!orders.isEmpty())) {
				// The order list is resolved to names for this presentation by TrnChoshaShozoku
				// and appended the same way as for chairs.
				List<String> shozokuList = TrnChoshaShozoku.getShozokuNameList(sqldb, endaiId, orders);
				if (shozokuList != null && (!shozokuList.isEmpty())) {
					sb = StringUtils.buildSeparaterSB(shozokuList, " / ", String.valueOf('（'), String.valueOf('）'), sb);
				}
			}

			brk = "<br>";
		}
		
		return sb.toString();
    }

    /**
     * 指定IDの演者名、演題名...などの情報をHTMLの形式で取得する
     * 
     * @param context
     * @param sqldb
     * @param endaiIDList
     * @return 
     */
    private static String getEndaiSB(Context context, SQLiteDatabase sqldb, List<Integer> endaiIDList) {
    	// A null or empty list returns null, which getHtml replaces with an empty string.
    	if ((endaiIDList == null) || (endaiIDList.size() == 0)) {
    		return null;
    	}
    	
    	//PK_Arrayを作成
		int pkSize = endaiIDList.size();
		int[] pk = new int[pkSize];
		for (int i=0; i<pkSize; i++) {
			pk[i] = endaiIDList.get(i);
		}
        // The IDs are joined by Common.getCSVString into the IN(...) list; ORDER BY pk_trn_endai
        // puts the presentations in ID order, not in the list's order.
        String param = Common.getCSVString(pk);
        
        Cursor cursor = null;
        try {
        	String imgFilePath = null;
    		boolean isOnline = false;
        	String sql = String.format(
                "SELECT pk_trn_endai, endai_number, endai_name, shoroku, imgfile_name1, imgfile_name2, " +
                "bunya_name,chosha_name,keywords,profile " +
                "FROM trn_endai AS te " +
                "LEFT OUTER JOIN mst_bunya AS mb ON te.fk_mst_bunya = mb.pk_mst_bunya " +
                "LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai=tc.fk_trn_endai AND tc.display_order=1 " +
                "WHERE pk_trn_endai IN(%s) " +
                "ORDER BY pk_trn_endai", param);
            cursor = sqldb.rawQuery(sql, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
				// Chart URL and connectivity are read once per call, not per row; the face image
				// check below asks Common.isConnected again for each row.
				imgFilePath = SysSettei.getChartUrl(context);
				isOnline = Common.isConnected(context);

				StringBuilder endaiList = new StringBuilder();
				StringBuilder endaiSB = new StringBuilder();
				while (cursor.moveToNext()) {
					String endai_number = cursor.getString(1); //演題番号
					if (endai_number == null || endai_number.equals("-") || endai_number.equals("－")) {
						endai_number = "";
					}

					String endai_name = cursor.getString(2); //演題名
					if (endai_name == null || endai_name.equals("-") || endai_name.equals("－")) {
						endai_name = "";
					}

            	   String shoroku = cursor.getString(3); //抄録
            	   if (shoroku == null) {
            		   shoroku = "";
            	   }
            	   
                String chosha_name = cursor.getString(7); //筆頭演者名
                if (chosha_name == null || chosha_name.equals("-") || chosha_name.equals("－")) {
                    chosha_name = "";
                }

					// A presentation whose number, title, abstract and lead author are all blank
					// after dash normalization is left out of the output.
					if (endai_number.equals("") && endai_name.equals("") && shoroku.equals("") && chosha_name.equals("")) continue;
            	   
					int pkId = cursor.getInt(0);
					String img_face = cursor.getString(4); //画像(顔)
					// Face image: empty gives noimg.png; when faces come from the network it
					// becomes noimg.png offline or the face URL plus file name online; otherwise
					// the bare file name resolves against the WebView base URL.
					if (!StringUtils.isEmpty(img_face)) {
						if (EventUtils.isShorokuFaceImageAtNetwork(context)) {
							if (!Common.isConnected(context)) {
								img_face = "noimg.png";
							} else {
								img_face = SysSettei.getShorokuFacePictureUrl(sqldb) + img_face;
							}
						}
					} else {
						img_face = "noimg.png";
					}

					String img_shoroku = cursor.getString(5); //画像(図表)
					// Chart image: a non-image or missing name gives noimg.png; with a chart URL
					// set it is noimg.png offline or URL plus name online; with no chart URL the
					// bare name is kept.
					if (img_shoroku != null && FileUtils.isImageFile(img_shoroku)) {
						if (imgFilePath != null && !imgFilePath.equals("")) {
							if (!isOnline) {
								img_shoroku = "noimg.png";
							} else {
								img_shoroku = imgFilePath + img_shoroku;
							}
						}
					} else {
						img_shoroku = "noimg.png";
					}
					String img_shoroku_style;
					// The chart image block is shown ("block") only when a real image is
					// referenced, so the noimg.png placeholder is never printed for charts.
					if ((img_shoroku != null) && !img_shoroku.equals("noimg.png")) {
						img_shoroku_style = "block";
					} else {
						img_shoroku_style = "none";
					}
            	   
            	   String bunya_name = cursor.getString(6); //分野名
                if (bunya_name == null || bunya_name.equals("-") || bunya_name.equals("－")) {
                	bunya_name = "";
                }
						// A null result from a query error is replaced by two empty strings so the
						// author placeholders are always filled.
						String[] chosha_shozoku = getAllChoshaShozoku(sqldb, pkId);
						if (chosha_shozoku == null) {
							chosha_shozoku = new String[]{"", ""};
						}
            	   
            		String key = cursor.getString(8); //keywords
            		String profile = cursor.getString(9); //profile
            		
            		// endaiSB is reused for each row and cleared first, so each presentation
            		// starts from a clean copy of print_part_endai.html.
            		if (endaiSB.length() != 0) endaiSB.delete(0, endaiSB.length());
            		endaiSB.append(FileUtils.readFromHtmlDirSBuf(context, "print_part_endai.html"));
            	   
						endaiSB = Common.replaceSB("{ENDAINO}", endai_number, endaiSB);
						endaiSB = Common.replaceSB("{BUNYA}", bunya_name, endaiSB);
						endaiSB = Common.replaceSB("{ENDAI}", endai_name, endaiSB);
						endaiSB = Common.replaceSB("{CHOSHA_ALL}", chosha_shozoku[0], endaiSB);
						endaiSB = Common.replaceSB("{CHOSHASHOZOKU_ALL}", chosha_shozoku[1], endaiSB);
						endaiSB = Common.replaceSB("{SHOROKU}", shoroku, endaiSB);
						endaiSB = Common.replaceSB("{IMG_FACE}", img_face, endaiSB);
						endaiSB = Common.replaceSB("{IMG_ZUHYO}", img_shoroku, endaiSB);
						endaiSB = Common.replaceSB("{IMG_ZUHYO_STYLE}", img_shoroku_style, endaiSB);
						endaiSB = Common.replaceSB("{KEYWORDS}", key, endaiSB);
					// The keyword heading comes from the society settings and is looked up again
					// for each presentation.
					endaiSB = Common.replaceSB("{KEYWORDS_TITLE}", SysGakkaiSettei.getKeywords(sqldb), endaiSB);
						endaiSB = Common.replaceSB("{PROFILE}", profile, endaiSB);
					// Each filled fragment is appended to endaiList in row order to form the whole
					// {PART_ENDAI} block.
					endaiList.append(endaiSB);
            	   
               }
               return endaiList.toString();
            }
            // Reached when the query returns no rows, for example when none of the IDs exist.
            return null;
        } catch (Exception e) {
        	return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 演題に紐づく著者・所属の一覧をHTMLの情報の形に取得する
     * 
     * @param sqldb
     * @param endaiId
     * @return 
     */
    private static String[] getAllChoshaShozoku(SQLiteDatabase sqldb, int endaiId) {
    	// Returns {author line, affiliation line}; both are empty strings when no named author
    	// exists, and null on any exception.
    	String sql = String.format(
    			"SELECT post, chosha_name, shozoku_list, hosoku " +
    			"FROM trn_chosha " +
    			"WHERE fk_trn_endai=%s AND chosha_name!=\"-\" AND chosha_name!=\"－\" " +
    			" ORDER BY display_order",
    			Integer.toString(endaiId)
    			);
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
           cursor = sqldb.rawQuery(sql, null);

           StringBuilder sb = new StringBuilder();
           // Collects each author's affiliation order list, comma-joined, for a second query that
           // resolves them to names.
           StringBuilder sb_shozoku = null;
           String brk = "";
           while (cursor.moveToNext()) {
                //著者名
                String chosha_name = cursor.getString(1);
                if (chosha_name == null) chosha_name = "";
                if (chosha_name.equals("")) continue; //名前が無いものは除く

                sb.append(brk); //区切り

                //役職名
                String chosha_post = cursor.getString(0);
                if (chosha_post == null) chosha_post = "";
        	   if (!chosha_post.equals("")) {
                    sb.append("[");
                    sb.append(chosha_post);
                    sb.append("] ");
                }
                sb.append(chosha_name);

				// The hosoku column is appended right after the name, before the ":" and the
				// affiliation orders.
				sb.append(cursor.getString(3));

                String chosha_shozoku = cursor.getString(2); //所属は複数ある可能性も考慮
                if (chosha_shozoku == null) chosha_shozoku = "";
        	   // An author with affiliations gets ":" plus their order list; e.g. orders "1,2"
        	   // give "Name:1,2", and authors are joined with "、".
        	   if (!chosha_shozoku.equals("")) {
                    sb.append(":");
                    sb.append(chosha_shozoku);
                    if (sb_shozoku == null) {
                    	sb_shozoku = new StringBuilder();
                    }
                    else {
                    	sb_shozoku.append(",");
                    }
                    sb_shozoku.append(chosha_shozoku);
        	   }

                brk = "、";
            }

        	   //所属Listを取得
                String[] result = new String[]{"", ""};
            // With no authors both parts stay empty; with authors but no affiliations only the
            // author line is filled.
            if (sb.length() == 0) return result;
                result[0] = sb.toString();

        	   if ((sb_shozoku == null) || (sb_shozoku.length() == 0)) return result;

        	   //重複は取り除く
        	   String orders = Common.getDistinctStrings(sb_shozoku.toString());

				//所属Listを作成
				sql = String.format(
						"SELECT shozoku_name, display_order " +
						"FROM trn_chosha_shozoku WHERE fk_trn_endai=%s AND display_order IN(%s) " +
						"ORDER BY display_order",
						Integer.toString(endaiId), orders
				);
        	   cursor2 = sqldb.rawQuery(sql, null);

                // sb_shozoku and brk are reused to build the affiliation line, so both are reset
                // first.
                sb_shozoku.delete(0, sb_shozoku.length());
                brk = "";
        	   while (cursor2.moveToNext()) {
                	int shozoku_order = cursor2.getInt(1);
                	// A display_order of 0 prints no number, giving ":name" instead of "0:name";
                	// e.g. order 2 with name A gives "2:A".
                	String shozoku_order_name = (shozoku_order == 0) ? "" : Integer.toString(shozoku_order);

                	String shozoku_name = cursor2.getString(0);
                	if (shozoku_name == null) shozoku_name = "";

                	sb_shozoku.append(brk);
                	sb_shozoku.append(shozoku_order_name);
                	sb_shozoku.append(":");
                	sb_shozoku.append(shozoku_name);

                	brk = "、";
        	   }

				result[1] = sb_shozoku.toString();

				return result;
        } catch (Exception e) {
            return null;
        } finally {
            // Both cursors are closed here, since the second one is opened only when affiliations
            // exist.
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
            	cursor2.close();
            }
        }
    }

    /**
     * 指定IDの演題インデックスをHTMLの形式で取得する
     * 
     * @param context
     * @param sqldb
     * @param endaiIDList
     * @return 
     */
    private static String getEndaiIndex(Context context, SQLiteDatabase sqldb, List<Integer> endaiIDList) {
    	// An empty list gives "", which getHtml treats as having no index.
    	int size = endaiIDList.size();
    	if (size == 0) {
    		return "";
    	}

    	//PK_Arrayを作成
        int[] pk = new int[size];
        for (int i = 0; i < size; i++) {
        	pk[i] = endaiIDList.get(i);
		}
		String param = Common.getCSVString(pk);
		Cursor cursor = null;
        try {
        	String sql = String.format(
                    "SELECT pk_trn_endai, endai_number, endai_name, bunya_name, shoroku, chosha_name " +
                    "FROM trn_endai AS te " +
                    "LEFT OUTER JOIN mst_bunya AS mb ON te.fk_mst_bunya = mb.pk_mst_bunya " +
                    "LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai=tc.fk_trn_endai AND tc.display_order=1 " +
					"WHERE pk_trn_endai IN(%s) " +
					"ORDER BY pk_trn_endai", param);
            cursor = sqldb.rawQuery(sql, null);

			// All column indexes start at 0, so column0 == column1 holds before the first row and
			// triggers the lookup; afterwards the two hold distinct indexes and the lookup is not
			// repeated.
			int column0 = 0;
			int column1 = 0;
			int column2 = 0;
			int column3 = 0;
			int column4 = 0;
			int column5 = 0;

			final StringBuilder indexSb = new StringBuilder();
			StringBuilder entrySb = new StringBuilder();
            
			while (cursor.moveToNext()) {
				if (column0 == column1) { //first
					//インデックスで使うカラム名を取得
					column0 = cursor.getColumnIndex("pk_trn_endai");
					column1 = cursor.getColumnIndex("endai_number");
					column2 = cursor.getColumnIndex("endai_name");
					column3 = cursor.getColumnIndex("bunya_name");
					column4 = cursor.getColumnIndex("shoroku");
					column5 = cursor.getColumnIndex("chosha_name");
				}

				String endai_number = cursor.getString(column1); //演題番号
				if (endai_number == null || endai_number.equals("-") || endai_number.equals("－")) {
					endai_number = "";
				}

				String endai_name = cursor.getString(column2); //演題名
				if (endai_name == null || endai_name.equals("-") || endai_name.equals("－")) {
					endai_name = "";
				}

            	   String shoroku = cursor.getString(column4); //抄録
            	   if (shoroku == null) {
					shoroku = "";
            	   }
            	   
                String chosha_name = cursor.getString(column5); //筆頭演者名
                if (chosha_name == null || chosha_name.equals("-") || chosha_name.equals("－")) {
                    chosha_name = "";
                }

					// The same all-blank rule as getEndaiSB, so the index and the bodies list the
					// same presentations.
					if (endai_number.equals("") && endai_name.equals("") && shoroku.equals("") && chosha_name.equals("")) continue;
            	   
            	   String bunya_name = cursor.getString(column3); //分野名
                if (bunya_name == null || bunya_name.equals("-") || bunya_name.equals("－")) {
					bunya_name = "";
                }

					int pkId = cursor.getInt(column0);
					String enja_shozoku = getAllEnjaShozoku(sqldb, pkId);
					// The index template is read again for every kept row; if it is missing or
					// empty the row is skipped, and every row is skipped, giving "".
					StringBuffer template = FileUtils.readFromHtmlDirSBuf(context, "print_part_index.html");

					if ((template == null) || (template.length() == 0)) continue;
					// entrySb is reused across rows and cleared first, so entries never carry over
					// text from the previous row.
					if (entrySb.length() != 0) entrySb.delete(0, entrySb.length());

					entrySb.append(template);
					entrySb = Common.replaceSB("{ENDAINO}", endai_number, entrySb);
					entrySb = Common.replaceSB("{BUNYA}", bunya_name, entrySb);
					entrySb = Common.replaceSB("{ENDAI}", endai_name, entrySb);
					// The index lists all named presenters with their affiliations from
					// getAllEnjaShozoku, unlike the body, which uses getAllChoshaShozoku.
					entrySb = Common.replaceSB("{CHOSHA_ALL_ENDAI_INDEX}", enja_shozoku, entrySb);

					indexSb.append(entrySb);
			}
			return indexSb.toString();
        } catch (Exception e) {
            // On any exception null is returned; getHtml then leaves {PART_INDEX} unreplaced and
            // switches to the presentation-screen layout.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
