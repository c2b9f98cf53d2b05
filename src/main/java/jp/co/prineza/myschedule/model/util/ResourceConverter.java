/*
 * Switches the app between English and Japanese and resolves resources for whichever language is
 * active. A static table pairs each English resource id with its Japanese one, and a second table
 * pairs asset file names the same way; convertId and convertFile take the Japanese member and
 * return the English one unless LANGUAGE_MODE is LANGUAGE_MODE_JA. toggleLanguage reads settings,
 * Gakkai passwords and the TrnOnseiKeyAuth list out of the current database, calls changeDBName,
 * writes them into the database opened afterwards, and stores the choice for the current event.
 * setLanguageFromPreferences sets LANGUAGE_MODE from that stored choice; until it or a toggle
 * runs, the mode is LANGUAGE_MODE_UNKNOWN, which every conversion treats as English. convertString
 * reads label text from SysGakkaiSettei, splits it into a normal form and a button form at the
 * comma, and falls back to the converted resource when the setting is empty.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnOnseiKeyAuth;
import jp.co.prineza.myschedule.dto.SysSetteiDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

/**
 * Holds only static members and static state. Every caller shares one LANGUAGE_MODE, so a toggle
 * changes what every later convertId, convertFile, getLanguageCode and isJa call returns, anywhere
 * in the app.
 */
public class ResourceConverter {
	private final static String LANGUAGE = "language";

	/**
	 * Each entry is a two-element array: index 0 is the English resource id and index 1 is the
	 * Japanese one. convertId searches only index 1, so callers pass the Japanese id
	 * (R.string.ja_title, not R.string.title) and get index 0 back when English is active.
	 * Strings, string arrays and drawables share the list. This works because Android gives each
	 * resource a distinct id whatever its type.
	 */
	private final static List<Integer[]> CONVERT_ID_LIST;
	/**
	 * Same layout as CONVERT_ID_LIST but for asset file names: index 0 is English and index 1 is
	 * Japanese, matched with String.equals on the whole name. A name has to appear exactly as the
	 * caller passes it, extension and any suffix included, or convertFile hands it back unchanged.
	 */
	private final static List<String[]> CONVERT_FILE_LIST;
	
	/**
	 * The modes (0 English, 1 Japanese) are not the stored codes TrnEvent uses, which the comment
	 * on getCurrentLanguage gives as 1 for Japanese and 2 for English. setLanguageFromPreferences
	 * and saveLanguageToPreferences translate between the two, so each value must stay on its own
	 * side of that translation.
	 */
	public static final int LANGUAGE_MODE_EN = 0;
	public static final int LANGUAGE_MODE_JA = 1;
	private static final int DEFAULT_LANGUAGE_MODE = LANGUAGE_MODE_JA;
	/**
	 * Initial mode before any language is loaded. Integer.MAX_VALUE equals neither real mode, and
	 * every method here tests only for LANGUAGE_MODE_JA. So while the mode is unknown, resources
	 * come out in English, getLanguageCode returns "en" and toggleLanguage switches to Japanese.
	 */
	public static final int LANGUAGE_MODE_UNKNOWN = Integer.MAX_VALUE;
	
	/**
	 * getLanguageCode returns these codes, and getDefaultLanguage matches them against the first
	 * entry of an event's language list.
	 */
	public final static String LANGUAGE_CODE_EN = "en";
	public final static String LANGUAGE_CODE_JA = "ja";

	/**
	 * Index arguments for convertString and convertStringJa; each one selects a SysGakkaiSettei
	 * column. A _BTN constant reads the same column as its plain partner and takes the text after
	 * the comma instead of before it. Any other int makes convertString return null.
	 */
	public static final int STRING_BUNYA = 1;
	public static final int STRING_RELATED_INFO = 2;
	public static final int STRING_TYPE = 3;
	public static final int STRING_TYPE_BTN = 4;
	public static final int STRING_OVERVIEW = 5;
	public static final int STRING_VENUE = 6;
	public static final int STRING_VENUE_BTN = 7;
	public static final int STRING_INFORMATION_BOARD = 8;
	public static final int STRING_DIGITAL_POSTER = 9;
	public static final int STRING_BUNYA_BTN = 10;

	/**
	 * Shared, mutable active language read by every conversion here. In this class only
	 * convertLanguage and setLanguageFromPreferences assign it. Because it is public it can also
	 * be set directly, which skips both the database name switch and the stored preference.
	 */
	public static int LANGUAGE_MODE = LANGUAGE_MODE_UNKNOWN;
	
	static {
		// The id pairs are built in a local list first so that the static final field is assigned
		// once, already wrapped as unmodifiable. The order of entries matters only when the same
		// Japanese id appears more than once, since convertId returns the first match.
		List<Integer[]> list = new ArrayList<Integer[]>();
		list.add(new Integer[] {
			R.string.prompt_bunya,
			R.string.ja_prompt_bunya
		});
		list.add(new Integer[] {
			R.string.keisiki,
			R.string.ja_keisiki
		});
		list.add(new Integer[] {
			R.string.prompt_nittei,
			R.string.ja_prompt_nittei
		});
		list.add(new Integer[] {
			R.string.prompt_kaijo,
			R.string.ja_prompt_kaijo
		});
		list.add(new Integer[] {
			R.string.prompt_readStatus,
			R.string.ja_prompt_readStatus
		});
		list.add(new Integer[] {
			R.string.prompt_others,
			R.string.ja_prompt_others
		});
		list.add(new Integer[] {
			R.string.prompt_calendar,
			R.string.ja_prompt_calendar
		});
		list.add(new Integer[] {
			R.string.title,
			R.string.ja_title
		});
		list.add(new Integer[] {
			R.string.eventLocation,
			R.string.ja_eventLocation
		});
		list.add(new Integer[] {
			R.string.start,
			R.string.ja_start
		});
		list.add(new Integer[] {
			R.string.end,
			R.string.ja_end
		});
		list.add(new Integer[] {
			R.string.eventDays,
			R.string.ja_eventDays
		});
		list.add(new Integer[] {
			R.string.startTime,
			R.string.ja_startTime
		});
		list.add(new Integer[] {
			R.string.endTime,
			R.string.ja_endTime
		});
		list.add(new Integer[] {
			R.string.alarm,
			R.string.ja_alarm
		});
		list.add(new Integer[] {
			R.string.secondAlarm,
			R.string.ja_secondAlarm
		});
		list.add(new Integer[] {
			R.string.description,
			R.string.ja_description
		});
		list.add(new Integer[] {
			R.string.kaijoList,
			R.string.ja_kaijoList
		});
		list.add(new Integer[] {
			R.string.floorList,
			R.string.ja_floorList
		});
		list.add(new Integer[] {
			R.string.posterFloorMap,
			R.string.ja_posterFloorMap
		});
		list.add(new Integer[] {
			R.string.yes,
			R.string.ja_yes
		});
		list.add(new Integer[] {
			R.string.noOrCancel,
			R.string.ja_noOrCancel
		});
		list.add(new Integer[] {
			R.string.yesOrLeavePage,
			R.string.ja_yesOrLeavePage
		});
		list.add(new Integer[] {
			R.string.noORStayPage,
			R.string.ja_noORStayPage
		});
		list.add(new Integer[] {
			R.string.informationBoard,
			R.string.ja_informationBoard
		});
		list.add(new Integer[] {
			R.string.cancel,
			R.string.ja_cancel
		});
		list.add(new Integer[] {
			R.string.cancelCrossMark,
			R.string.ja_cancelCrossMark
		});
		list.add(new Integer[] {
			R.string.save,
			R.string.ja_save
		});
		list.add(new Integer[] {
			R.string.close,
			R.string.ja_close
		});
		list.add(new Integer[] {
			R.string.search,
			R.string.ja_search
		});
		list.add(new Integer[] {
			R.string.execSearch,
			R.string.ja_execSearch
		});
		list.add(new Integer[] {
			R.string.clearSyosaiFilter,
			R.string.ja_clearSyosaiFilter
		});
		list.add(new Integer[] {
			R.string.kekaffiliationSearch,
			R.string.ja_affiliationSearch
		});
		list.add(new Integer[] {
			R.string.kekaffiliationSearchHint,
			R.string.ja_affiliationSearchHint
		});
		list.add(new Integer[] {
			R.string.keknoMatchAffiliation,
			R.string.ja_noMatchAffiliation
		});
		list.add(new Integer[] {
			R.string.detail,
			R.string.ja_detail
		});
		list.add(new Integer[] {
			R.string.ok,
			R.string.ja_ok
		});
		list.add(new Integer[] {
			R.string.update,
			R.string.ja_update
		});
		list.add(new Integer[] {
			R.string.noSelect,
			R.string.ja_noSelect
		});
		list.add(new Integer[] {
			R.string.resultHeaderOther,
			R.string.ja_resultHeaderOther
		});
		list.add(new Integer[] {
			R.string.KeySearchResultHeaderOther,
			R.string.ja_KeySearchResultHeaderOther
		});
		list.add(new Integer[] {
			R.string.preparing,
			R.string.ja_preparing
		});
		list.add(new Integer[] {
			R.string.pleaseWait,
			R.string.ja_pleaseWait
		});
		list.add(new Integer[] {
			R.string.noMatchDatas,
			R.string.ja_noMatchDatas
		});
		list.add(new Integer[] {
			R.string.errorTitle,
			R.string.ja_errorTitle
		});
		list.add(new Integer[] {
			R.string.mapNeedInternet,
			R.string.ja_mapNeedInternet
		});
		list.add(new Integer[] {
			R.string.canNotCopyPdfFile,
			R.string.ja_canNotCopyPdfFile
		});
		list.add(new Integer[] {
			R.string.confirmApplicationTitle,
			R.string.ja_confirmApplicationTitle
		});
		list.add(new Integer[] {
			R.string.noInstallPdfApplication,
			R.string.ja_noInstallPdfApplication
		});
		list.add(new Integer[] {
			R.string.loginButton,
			R.string.ja_loginButton
		});
		list.add(new Integer[] {
			R.string.wrongUserIdAndPassword,
			R.string.ja_wrongUserIdAndPassword
		});
		list.add(new Integer[] {
			R.string.pleaseInputAgain,
			R.string.ja_pleaseInputAgain
		});
		list.add(new Integer[] {
			R.string.wrongPassword,
			R.string.ja_wrongPassword
		});
		list.add(new Integer[] {
			R.string.passwordTitle,
			R.string.ja_passwordTitle
		});
		list.add(new Integer[] {
			R.string.passwordSentence,
			R.string.ja_passwordSentence
		});
		list.add(new Integer[] {
			R.string.kekenterPassword,
			R.string.ja_kekenterPassword
		});
		list.add(new Integer[] {
			R.string.passwordErrorTitle,
			R.string.ja_passwordErrorTitle
		});
		list.add(new Integer[] {
			R.string.passwordErrorSentence,
			R.string.ja_passwordErrorSentence
		});
		list.add(new Integer[] {
			R.string.lang_ja,
			R.string.ja_lang_ja
		});
		list.add(new Integer[] {
			R.string.lang_en,
			R.string.ja_lang_en
		});
		list.add(new Integer[] {
			R.string.homeTab,
			R.string.ja_homeTab
		});
		list.add(new Integer[] {
			R.string.searchTab,
			R.string.ja_searchTab
		});
		list.add(new Integer[] {
			R.string.programTab,
			R.string.ja_programTab
		});
		list.add(new Integer[] {
			R.string.scheduleTab,
			R.string.ja_scheduleTab
		});
		list.add(new Integer[] {
			R.string.bookmarkTab,
			R.string.ja_bookmarkTab
		});
		list.add(new Integer[] {
			R.string.startPreparingTitle,
			R.string.ja_startPreparingTitle
		});
		list.add(new Integer[] {
			R.string.startPreparingDetail,
			R.string.ja_startPreparingDetail
		});
		list.add(new Integer[] {
			R.string.failToStartPreparing,
			R.string.ja_failToStartPreparing
		});
		list.add(new Integer[] {
			R.string.updatingDataTitle,
			R.string.ja_updatingDataTitle
		});
		list.add(new Integer[] {
			R.string.updatingDataDetail,
			R.string.ja_updatingDataDetail
		});
		list.add(new Integer[] {
			R.string.noConnectNetwork,
			R.string.ja_noConnectNetwork
		});
		list.add(new Integer[] {
			R.string.canNotUpadteData,
			R.string.ja_canNotUpadteData
		});
		list.add(new Integer[] {
			R.string.kekadvertisement,
			R.string.ja_advertisement
		});
		list.add(new Integer[] {
			R.string.kekconfirmBrowser,
			R.string.ja_confirmBrowser
		});
		list.add(new Integer[] {
			R.string.whatsnewTitle,
			R.string.ja_whatsnewTitle
		});
		list.add(new Integer[] {
			R.string.notification,
			R.string.ja_notification
		});
		list.add(new Integer[] {
			R.string.noNews,
			R.string.ja_noNews
		});
		list.add(new Integer[] {
			R.string.NewsNeedInternet,
			R.string.ja_NewsNeedInternet
		});
		list.add(new Integer[] {
			R.string.canNotGetNews,
			R.string.ja_canNotGetNews
		});
		list.add(new Integer[] {
			R.string.bookmark,
			R.string.ja_bookmark
		});
		list.add(new Integer[] {
			R.string.noBookmarks,
			R.string.ja_noBookmarks
		});
		list.add(new Integer[] {
			R.string.maxBookmarks,
			R.string.ja_maxBookmarks
		});
		list.add(new Integer[] {
			R.string.bookmarkTitleSession,
			R.string.ja_bookmarkTitleSession
		});
		list.add(new Integer[] {
			R.string.bookmarkTitlePerson,
			R.string.ja_bookmarkTitlePerson
		});
		list.add(new Integer[] {
			R.string.bookmarkTitleShozoku,
			R.string.ja_bookmarkTitleShozoku
		});
		list.add(new Integer[] {
			R.string.bookmarkTitleTenji,
			R.string.ja_bookmarkTitleTenji
		});
		list.add(new Integer[] {
			R.string.bookmarkTitleShisetu,
			R.string.ja_bookmarkTitleShisetu
		});
		list.add(new Integer[] {
			R.string.bookmarkOffTitle,
			R.string.ja_bookmarkOffTitle
		});
		list.add(new Integer[] {
			R.string.bookmarkOffSession,
			R.string.ja_bookmarkOffSession
		});
		list.add(new Integer[] {
			R.string.bookmarkOffPerson,
			R.string.ja_bookmarkOffPerson
		});
		list.add(new Integer[] {
			R.string.bookmarkOffShozoku,
			R.string.ja_bookmarkOffShozoku
		});
		list.add(new Integer[] {
			R.string.bookmarkOffBunya,
			R.string.ja_bookmarkOffBunya
		});
		list.add(new Integer[] {
			R.string.bookmarkOffTenji,
			R.string.ja_bookmarkOffTenji
		});
		list.add(new Integer[] {
			R.string.bookmarkOffShisetu,
			R.string.ja_bookmarkOffShisetu
		});
		list.add(new Integer[] {
			R.string.bookmarkOffOkButton,
			R.string.ja_bookmarkOffOkButton
		});
		list.add(new Integer[] {
			R.string.shorokuTitle,
			R.string.ja_shorokuTitle
		});
		list.add(new Integer[] {
			R.string.shorokuNeedInternet,
			R.string.ja_shorokuNeedInternet
		});
		list.add(new Integer[] {
			R.string.syozokuTitle,
			R.string.ja_syozokuTitle
		});
		list.add(new Integer[] {
			R.string.syozokuSessionTitle,
			R.string.ja_syozokuSessionTitle
		});
		list.add(new Integer[] {
			R.string.syozokuEndaiTitle,
			R.string.ja_syozokuEndaiTitle
		});
		list.add(new Integer[] {
			R.string.zatyoAndEnjaTitle,
			R.string.ja_zatyoAndEnjaTitle
		});
		list.add(new Integer[] {
			R.string.zatyo,
			R.string.ja_zatyo
		});
		list.add(new Integer[] {
			R.string.sikaiZatyo,
			R.string.ja_sikaiZatyo
		});
		list.add(new Integer[] {
			R.string.enja,
			R.string.ja_enja
		});
		list.add(new Integer[] {
			R.string.speakerEnja,
			R.string.ja_speakerEnja
		});
		list.add(new Integer[] {
			R.string.chosha,
			R.string.ja_chosha
		});
		list.add(new Integer[] {
			R.string.coEnja,
			R.string.ja_coEnja
		});
		list.add(new Integer[] {
			R.string.noMapFile,
			R.string.ja_noMapFile
		});
		list.add(new Integer[] {
			R.string.noKaijoMapFile,
			R.string.ja_noKaijoMapFile
		});
		list.add(new Integer[] {
			R.string.noNowOnSessions,
			R.string.ja_noNowOnSessions
		});
		list.add(new Integer[] {
			R.string.noFutureSessions,
			R.string.ja_noFutureSessions
		});
		list.add(new Integer[] {
			R.string.noPastSessions,
			R.string.ja_noPastSessions
		});
		list.add(new Integer[] {
			R.string.zenGakkai,
			R.string.ja_zenGakkai
		});
		list.add(new Integer[] {
			R.string.zenGakkai,
			R.string.ja_zenGakkai
		});
		list.add(new Integer[] {
			R.string.noSessionList,
			R.string.ja_noSessionList
		});
		list.add(new Integer[] {
			R.string.filterTitle,
			R.string.ja_filterTitle
		});
		list.add(new Integer[] {
			R.string.filterClear,
			R.string.ja_filterClear
		});
		list.add(new Integer[] {
			R.string.filterSelect,
			R.string.ja_filterSelect
		});
		list.add(new Integer[] {
			R.string.sessionInfoTitle,
			R.string.ja_sessionInfoTitle
		});
		list.add(new Integer[] {
			R.string.noNowOnSession,
			R.string.ja_noNowOnSession
		});
		list.add(new Integer[] {
			R.string.nowOnSession,
			R.string.ja_nowOnSession
		});
		list.add(new Integer[] {
			R.string.futureSession,
			R.string.ja_futureSession
		});
		list.add(new Integer[] {
			R.string.pastSession,
			R.string.ja_pastSession
		});
		list.add(new Integer[] {
			R.string.futureSessionTab,
			R.string.ja_futureSessionTab
		});
		list.add(new Integer[] {
			R.string.pastSessionTab,
			R.string.ja_pastSessionTab
		});
		list.add(new Integer[] {
			R.string.memo,
			R.string.ja_memo
		});
		list.add(new Integer[] {
			R.string.sessionMemo,
			R.string.ja_sessionMemo
		});
		list.add(new Integer[] {
			R.string.endaiMemo,
			R.string.ja_endaiMemo
		});
		list.add(new Integer[] {
			R.string.kojinMemo,
			R.string.ja_kojinMemo
		});
		list.add(new Integer[] {
			R.string.exhibitorMemo,
			R.string.ja_exhibitorMemo
		});
		list.add(new Integer[] {
			R.string.personMemo,
			R.string.ja_personMemo
		});
		list.add(new Integer[] {
			R.string.sessionGroup,
			R.string.ja_sessionGroup
		});
		list.add(new Integer[] {
			R.string.endaiGroup,
			R.string.ja_endaiGroup
		});
		list.add(new Integer[] {
			R.string.kojinGroup,
			R.string.ja_kojinGroup
		});
		list.add(new Integer[] {
			R.string.exhibitorGroup,
			R.string.ja_exhibitorGroup
		});
		list.add(new Integer[] {
			R.string.personGroup,
			R.string.ja_personGroup
		});
		list.add(new Integer[] {
			R.string.noMemos,
			R.string.ja_noMemos
		});
		list.add(new Integer[] {
			R.string.memoList,
			R.string.ja_memoList
		});
		list.add(new Integer[] {
			R.string.latestUpdate,
			R.string.ja_latestUpdate
		});
		list.add(new Integer[] {
			R.string.confirmOperationTitle,
			R.string.ja_confirmOperationTitle
		});
		list.add(new Integer[] {
			R.string.confirmOperationDetail,
			R.string.ja_confirmOperationDetail
		});
		list.add(new Integer[] {
			R.string.memoListSubject,
			R.string.ja_memoListSubject
		});
		// String-array resources sit in the same list. convertId returns their ids the same way,
		// and callers pass the result to an array getter such as getStringArray, as
		// getNitteihyoStrings does.
		list.add(new Integer[] {
			R.array.memoCsvHeader,	//Array
			R.array.ja_memoCsvHeader
		});
		list.add(new Integer[] {
			R.string.cannotSaveAsPDF,
			R.string.ja_cannotSaveAsPDF
		});
		list.add(new Integer[] {
			R.string.needInternet,
			R.string.ja_needInternet
		});
		list.add(new Integer[] {
			R.string.keywordTab,
			R.string.ja_keywordTab
		});
		list.add(new Integer[] {
			R.string.advancedTab,
			R.string.ja_advancedTab
		});
		list.add(new Integer[] {
			R.string.typeTab,
			R.string.ja_typeTab
		});
		list.add(new Integer[] {
			R.string.dateTab,
			R.string.ja_dateTab
		});
		list.add(new Integer[] {
			R.string.venueTab,
			R.string.ja_venueTab
		});
		list.add(new Integer[] {
			R.string.fieldTab,
			R.string.ja_fieldTab
		});
		list.add(new Integer[] {
			R.string.searchKaisaibi,
			R.string.ja_searchKaisaibi
		});
		list.add(new Integer[] {
			R.string.searchKaijo,
			R.string.ja_searchKaijo
		});
		list.add(new Integer[] {
			R.string.searchSessionName,
			R.string.ja_searchSessionName
		});
		list.add(new Integer[] {
			R.string.searchSessionNameHint,
			R.string.ja_searchSessionNameHint
		});
		list.add(new Integer[] {
			R.string.searchEndaiNo,
			R.string.ja_searchEndaiNo
		});
		list.add(new Integer[] {
			R.string.searchEndaiNoHint,
			R.string.ja_searchEndaiNoHint
		});
		list.add(new Integer[] {
			R.string.searchEndaiName,
			R.string.ja_searchEndaiName
		});
		list.add(new Integer[] {
			R.string.searchEndaiNameHint,
			R.string.ja_searchEndaiNameHint
		});
		list.add(new Integer[] {
			R.string.searchZatyoAndEnja,
			R.string.ja_searchZatyoAndEnja
		});
		list.add(new Integer[] {
			R.string.searchZatyoAndEnjaHint,
			R.string.ja_searchZatyoAndEnjaHint
		});
		list.add(new Integer[] {
			R.string.searchSyozoku,
			R.string.ja_searchSyozoku
		});
		list.add(new Integer[] {
			R.string.searchSyozokuHint,
			R.string.ja_searchSyozokuHint
		});
		list.add(new Integer[] {
			R.string.searchShoroku,
			R.string.ja_searchShoroku
		});
		list.add(new Integer[] {
			R.string.searchShorokuHint,
			R.string.ja_searchShorokuHint
		});
		list.add(new Integer[] {
			R.string.searchHintParts,
			R.string.ja_searchHintParts
		});
		list.add(new Integer[] {
			R.string.searchTitlePerson,
			R.string.ja_searchTitlePerson
		});
		list.add(new Integer[] {
			R.string.searchKeywordHint,
			R.string.ja_searchKeywordHint
		});
		list.add(new Integer[] {
			R.string.noMatchEndais,
			R.string.ja_noMatchEndais
		});
		list.add(new Integer[] {
			R.string.tooManyResults,
			R.string.ja_tooManyResults
		});
		list.add(new Integer[] {
			R.string.resultCount,
			R.string.ja_resultCount
		});
		list.add(new Integer[] {
			R.string.resultSessionCategory,
			R.string.ja_resultSessionCategory
		});
		list.add(new Integer[] {
			R.string.resultEndaiNoCategory,
			R.string.ja_resultEndaiNoCategory
		});
		list.add(new Integer[] {
			R.string.resultEndaiCategory,
			R.string.ja_resultEndaiCategory
		});
		list.add(new Integer[] {
			R.string.resultZatyoEnjaCategory,
			R.string.ja_resultZatyoEnjaCategory
		});
		list.add(new Integer[] {
			R.string.resultShozokuCategory,
			R.string.ja_resultShozokuCategory
		});
		list.add(new Integer[] {
			R.string.resultShorokuCategory,
			R.string.ja_resultShorokuCategory
		});
		list.add(new Integer[] {
			R.string.resultEndaiKeywords,
			R.string.ja_resultEndaiKeywords
		});
		list.add(new Integer[] {
			R.string.resultBunyaCategory,
			R.string.ja_resultBunyaCategory
		});
		list.add(new Integer[] {
			R.string.resultTenjiCategory,
			R.string.ja_resultTenjiCategory
		});
		list.add(new Integer[] {
			R.string.resultShisetuCategory,
			R.string.ja_resultShisetuCategory
		});
		list.add(new Integer[] {
			R.string.kaniTitleEnja,
			R.string.ja_kaniTitleEnja
		});
		list.add(new Integer[] {
			R.string.kaniTitlePerson,
			R.string.ja_kaniTitlePerson
		});
		list.add(new Integer[] {
			R.string.kaniTitleProgram,
			R.string.ja_kaniTitleProgram
		});
		list.add(new Integer[] {
			R.string.searchEnjaHint,
			R.string.ja_searchEnjaHint
		});
		list.add(new Integer[] {
			R.string.searchPersonHint,
			R.string.ja_searchPersonHint
		});
		list.add(new Integer[] {
			R.string.searchingTitle,
			R.string.ja_searchingTitle
		});
		list.add(new Integer[] {
			R.string.searchingDetail,
			R.string.ja_searchingDetail
		});
		list.add(new Integer[] {
			R.array.filterbookmark,	//Array
			R.array.ja_filterbookmark
		});
		list.add(new Integer[] {
			R.string.filterSearchTextHint,
			R.string.ja_filterSearchTextHint
		});
		list.add(new Integer[] {
			R.string.filtersNameField,
			R.string.ja_filtersNameField
		});
		list.add(new Integer[] {
			R.string.filtersNameOthers,
			R.string.ja_filtersNameOthers
		});
		list.add(new Integer[] {
			R.string.filtersNameBookmark,
			R.string.ja_filtersNameBookmark
		});
		list.add(new Integer[] {
			R.string.filtersNameLegend,
			R.string.ja_filtersNameLegend
		});
		list.add(new Integer[] {
			R.string.noSelectedSessionList,
			R.string.ja_noSelectedSessionList
		});
		list.add(new Integer[] {
			R.array.SpinnerReadStatusNames,	//Array
			R.array.ja_SpinnerReadStatusNames
		});
		list.add(new Integer[] {
			R.string.tooManyEndaiData,
			R.string.ja_tooManyEndaiData
		});
		list.add(new Integer[] {
			R.string.tooManyEndaiDataTitle,
			R.string.ja_tooManyEndaiDataTitle
		});
		list.add(new Integer[] {
			R.string.searchHistory,
			R.string.ja_searchHistory
		});
		list.add(new Integer[] {
			R.string.confirmKeyword,
			R.string.ja_confirmKeyword
		});
		list.add(new Integer[] {
			R.string.tooManySearchResult,
			R.string.ja_tooManySearchResult
		});
		list.add(new Integer[] {
			R.string.scheduleListTitle,
			R.string.ja_scheduleListTitle
		});
		list.add(new Integer[] {
			R.string.noSchedule,
			R.string.ja_noSchedule
		});
		list.add(new Integer[] {
			R.string.confirmSettingSchedule,
			R.string.ja_confirmSettingSchedule
		});
		list.add(new Integer[] {
			R.string.addEventSchedule,
			R.string.ja_addEventSchedule
		});
		list.add(new Integer[] {
			R.string.addTenjiSchedule,
			R.string.ja_addTenjiSchedule
		});
		list.add(new Integer[] {
			R.string.editSchedule,
			R.string.ja_editSchedule
		});
		list.add(new Integer[] {
			R.string.deleteEvent,
			R.string.ja_deleteEvent
		});
		list.add(new Integer[] {
			R.string.confirmDelete,
			R.string.ja_confirmDelete
		});
		list.add(new Integer[] {
			R.string.confirmDeletePersonalSchedule,
			R.string.ja_confirmDeletePersonalSchedule
		});
		list.add(new Integer[] {
			R.string.confirmDeleteTenjiSchedule,
			R.string.ja_confirmDeleteTenjiSchedule
		});
		list.add(new Integer[] {
			R.string.canNotEditBecauseModifiedCalender,
			R.string.ja_canNotEditBecauseModifiedCalender
		});
		list.add(new Integer[] {
			R.string.canNotSaveTitle,
			R.string.ja_canNotSaveTitle
		});
		list.add(new Integer[] {
			R.string.pleaseInputTitle,
			R.string.ja_pleaseInputTitle
		});
		list.add(new Integer[] {
			R.string.mustInputLaterThanStartTime,
			R.string.ja_mustInputLaterThanStartTime
		});
		list.add(new Integer[] {
			R.string.warningTitle,
			R.string.ja_warningTitle
		});
		list.add(new Integer[] {
			R.string.outsideOfPeriod,
			R.string.ja_outsideOfPeriod
		});
		// The two ids in a pair need not share a base name. Only the right-hand id is looked up,
		// so callers pass R.array.ja_alertTimesName and get the left-hand id back in English mode.
		list.add(new Integer[] {
			R.array.tmpalertTimesName,	//Array
			R.array.ja_alertTimesName
		});
		list.add(new Integer[] {
			R.array.alertTimes,	//Array
			R.array.ja_alertTimes
		});
		list.add(new Integer[] {
			R.string.shisetuSyosaiCategory,
			R.string.ja_shisetuSyosaiCategory
		});
		list.add(new Integer[] {
			R.string.currentLocation,
			R.string.ja_currentLocation
		});
		list.add(new Integer[] {
			R.string.shisetuKaijo,
			R.string.ja_shisetuKaijo
		});
		list.add(new Integer[] {
			R.array.areaNames,	//Array
			R.array.ja_areaNames
		});
		list.add(new Integer[] {
			R.array.categoryNames,	//Array
			R.array.ja_categoryNames
		});
		list.add(new Integer[] {
			R.array.categoryIds,	//Array
			R.array.ja_categoryIds
		});
		list.add(new Integer[] {
			R.string.noBookmarkShisetu,
			R.string.ja_noBookmarkShisetu
		});
		list.add(new Integer[] {
			R.string.unknown,
			R.string.ja_unknown
		});
		list.add(new Integer[] {
			R.string.distanceFromCurrentLocation,
			R.string.ja_distanceFromCurrentLocation
		});
		list.add(new Integer[] {
			R.string.preparingMap,
			R.string.ja_preparingMap
		});
		list.add(new Integer[] {
			R.string.confirmSettingPositionTitle,
			R.string.ja_confirmSettingPositionTitle
		});
		list.add(new Integer[] {
			R.string.confirmSettingPositionDetail,
			R.string.ja_confirmSettingPositionDetail
		});
		list.add(new Integer[] {
			R.string.canNotShowCorrectlyMapTitle,
			R.string.ja_canNotShowCorrectlyMapTitle
		});
		list.add(new Integer[] {
			R.string.canNotShowCorrectlyMapDetail,
			R.string.ja_canNotShowCorrectlyMapDetail
		});
		list.add(new Integer[] {
			R.array.venueNames,	//Array
			R.array.ja_venueNames
		});
		list.add(new Integer[] {
			R.array.venueIds,	//Array
			R.array.ja_venueIds
		});
		list.add(new Integer[] {
			R.string.accessContents,
			R.string.ja_accessContents
		});
		list.add(new Integer[] {
			R.string.shuttenKigyo,
			R.string.ja_shuttenKigyo
		});
		list.add(new Integer[] {
			R.string.exhibitorTab,
			R.string.ja_exhibitorTab
		});
		list.add(new Integer[] {
			R.string.exhibitorLabel,
			R.string.ja_exhibitorLabel
		});
		list.add(new Integer[] {
			R.string.contentsTab,
			R.string.ja_contentsTab
		});
		list.add(new Integer[] {
			R.string.boothTab,
			R.string.ja_boothTab
		});
		list.add(new Integer[] {
			R.string.companyTab,
			R.string.ja_companyTab
		});
		list.add(new Integer[] {
			R.string.categoryTab,
			R.string.ja_categoryTab
		});
		list.add(new Integer[] {
			R.string.noKigyo,
			R.string.ja_noKigyo
		});
		list.add(new Integer[] {
			R.string.kekemptyKigyo,
			R.string.ja_emptyKigyo
		});
		list.add(new Integer[] {
			R.string.noBookmark,
			R.string.ja_noBookmark
		});
		list.add(new Integer[] {
			R.string.shuttenshaInfo,
			R.string.ja_shuttenshaInfo
		});
		list.add(new Integer[] {
			R.string.tenjiHall,
			R.string.ja_tenjiHall
		});
		list.add(new Integer[] {
			R.string.entrySchedule,
			R.string.ja_entrySchedule
		});
		list.add(new Integer[] {
			R.string.onlyBookmark,
			R.string.ja_onlyBookmark
		});
		list.add(new Integer[] {
			R.string.confirmDeleteTenjiBookmark,
			R.string.ja_confirmDeleteTenjiBookmark
		});
		list.add(new Integer[] {
			R.string.toSchedule,
			R.string.ja_toSchedule
		});
		list.add(new Integer[] {
			R.string.deleteScheduleAndBookmark,
			R.string.ja_deleteScheduleAndBookmark
		});
		list.add(new Integer[] {
			R.string.sponsorList,
			R.string.ja_sponsorList
		});
		list.add(new Integer[] {
			R.string.sponsorInfo,
			R.string.ja_sponsorInfo
		});
		list.add(new Integer[] {
			R.string.sponsorLogoUrl,
			R.string.ja_sponsorLogoUrl
		});
		list.add(new Integer[] {
			R.string.evaluateTitle,
			R.string.ja_evaluateTitle
		});
		list.add(new Integer[] {
			R.string.send,
			R.string.ja_send
		});
		list.add(new Integer[] {
			R.string.descriptionOfEvaluateSession,
			R.string.ja_descriptionOfEvaluateSession
		});
		list.add(new Integer[] {
			R.string.descriptionOfEvaluatePresentation,
			R.string.ja_descriptionOfEvaluatePresentation
		});
		list.add(new Integer[] {
			R.string.hintEvaluate,
			R.string.ja_hintEvaluate
		});
		list.add(new Integer[] {
			R.string.failToSendEvaluate,
			R.string.ja_failToSendEvaluate
		});
		list.add(new Integer[] {
			R.string.failToSendEvaluateTitle,
			R.string.ja_failToSendEvaluateTitle
		});
		list.add(new Integer[] {
			R.string.weatherTitle,
			R.string.ja_weatherTitle
		});
		list.add(new Integer[] {
			R.string.ItWillBeStartSessionAfterTenMinutes,
			R.string.ja_ItWillBeStartSessionAfterTenMinutes
		});
		list.add(new Integer[] {
			R.string.confirmSettingCalendarTitle,
			R.string.ja_confirmSettingCalendarTitle
		});
		list.add(new Integer[] {
			R.string.noCalendar,
			R.string.ja_noCalendar
		});
		list.add(new Integer[] {
			R.string.loginIdTitle,
			R.string.ja_loginIdTitle
		});
		list.add(new Integer[] {
			R.string.loginNotMailAddress,
			R.string.ja_loginNotMailAddress
		});
		list.add(new Integer[] {
			R.string.createAccountError,
			R.string.ja_createAccountError
		});
		list.add(new Integer[] {
			R.string.warningToInputLoginId,
			R.string.ja_warningToInputLoginId
		});
		list.add(new Integer[] {
			R.string.loginIdLabel,
			R.string.ja_loginIdLabel
		});
		list.add(new Integer[] {
			R.string.syncError,
			R.string.ja_syncError
		});
		list.add(new Integer[] {
			R.string.syncConfrimation,
			R.string.ja_syncConfrimation
		});
		list.add(new Integer[] {
			R.string.loginError,
			R.string.ja_loginError
		});
		list.add(new Integer[] {
			R.string.inputLoginId,
			R.string.ja_inputLoginId
		});
		list.add(new Integer[] {
			R.string.confirmSyncDetail,
			R.string.ja_confirmSyncDetail
		});
		list.add(new Integer[] {
			R.string.sync,
			R.string.ja_sync
		});
		list.add(new Integer[] {
			R.string.communicationTitle,
			R.string.ja_communicationTitle
		});
		list.add(new Integer[] {
			R.string.communicationDetail,
			R.string.ja_communicationDetail
		});
		list.add(new Integer[] {
			R.string.companyHasNotBeenRegisted,
			R.string.ja_companyHasNotBeenRegisted
		});
		list.add(new Integer[] {
			R.string.sessionHasNotBeenRegisted,
			R.string.ja_sessionHasNotBeenRegisted
		});
		list.add(new Integer[] {
			R.string.exportBookmarkToCalendar,
			R.string.ja_exportBookmarkToCalendar
		});
		list.add(new Integer[] {
			R.string.exportBookmarkToCalendarComment,
			R.string.ja_exportBookmarkToCalendarComment
		});
		list.add(new Integer[] {
			R.string.selectCalendar,
			R.string.ja_selectCalendar
		});
		list.add(new Integer[] {
			R.string.execSyncWeb,
			R.string.ja_execSyncWeb
		});
		// The lookup compares ids, not names, so this pair works even though its Japanese id
		// carries the jp_ prefix; callers pass R.string.jp_syncAcrossYourDevices.
		list.add(new Integer[] {
			R.string.syncAcrossYourDevices,
			R.string.jp_syncAcrossYourDevices
		});
		list.add(new Integer[] {
			R.string.canNotBookmark,
			R.string.ja_canNotBookmark
		});
		list.add(new Integer[] {
			R.string.canNotBookmarkDetail,
			R.string.ja_canNotBookmarkDetail
		});
		list.add(new Integer[] {
			R.string.myScheduleInfo,
			R.string.ja_myScheduleInfo
		});
		list.add(new Integer[] {
			R.string.downloadingFileTitle,
			R.string.ja_downloadingFileTitle
		});
		list.add(new Integer[] {
			R.string.downloadingFileDetail,
			R.string.ja_downloadingFileDetail
		});
		list.add(new Integer[] {
			R.string.downloadingFileErrorTitle,
			R.string.ja_downloadingFileErrorTitle
		});
		list.add(new Integer[] {
			R.string.downloadingFileErrorDetail,
			R.string.ja_downloadingFileErrorDetail
		});
		list.add(new Integer[] {
			R.string.tag1,
			R.string.ja_tag1
		});
		list.add(new Integer[] {
			R.string.tag2,
			R.string.ja_tag2
		});
		list.add(new Integer[] {
			R.string.tag3,
			R.string.ja_tag3
		});
		list.add(new Integer[] {
			R.string.kaijotenjititle,
			R.string.ja_kaijotenjititle
		});
		list.add(new Integer[] {
			R.string.explaintext,
			R.string.ja_explaintext
		});
		list.add(new Integer[] {
			R.string.caution,
			R.string.ja_caution
		});
		list.add(new Integer[] {
			R.string.confirmbluetoothoff,
			R.string.ja_confirmbluetoothoff
		});
		list.add(new Integer[] {
			R.string.confirmbluetoothofftitle,
			R.string.ja_confirmbluetoothofftitle
		});
		list.add(new Integer[] {
			R.string.generalerror,
			R.string.ja_generalerror
		});
		list.add(new Integer[] {
			R.string.generalmanagererror,
			R.string.ja_generalmanagererror
		});
		list.add(new Integer[] {
			R.string.searchingBeacon,
			R.string.ja_searchingBeacon
		});
		list.add(new Integer[] {
			R.string.searchingBeaconDetail,
			R.string.ja_searchingBeaconDetail
		});
		list.add(new Integer[] {
			R.string.bookmarkHeaderSession,
			R.string.ja_bookmarkHeaderSession
		});
		list.add(new Integer[] {
			R.string.bookmarkHeaderPerson,
			R.string.ja_bookmarkHeaderPerson
		});
		list.add(new Integer[] {
			R.string.bookmarkHeaderShozoku,
			R.string.ja_bookmarkHeaderShozoku
		});
		list.add(new Integer[] {
			R.string.bookmarkHeaderHolder,
			R.string.ja_bookmarkHeaderHolder
		});
		list.add(new Integer[] {
			R.string.bookmarkHeaderTenji,
			R.string.ja_bookmarkHeaderTenji
		});
		list.add(new Integer[] {
			R.string.bookmarkHeaderShisetu,
			R.string.ja_bookmarkHeaderShisetu
		});
		list.add(new Integer[] {
			R.string.tagTitle,
			R.string.ja_tagTitle
		});
		list.add(new Integer[] {
			R.string.myListNotesTitle,
			R.string.ja_myListNotesTitle
		});
		list.add(new Integer[] {
			R.string.readLaterTitle,
			R.string.ja_readLaterTitle
		});
		list.add(new Integer[] {
			R.string.browsingHistory,
			R.string.ja_browsingHistory
		});
		list.add(new Integer[] {
			R.string.myList,
			R.string.ja_myList
		});
		list.add(new Integer[] {
			R.string.noTags,
			R.string.ja_noTags
		});
		list.add(new Integer[] {
			R.string.addTag,
			R.string.ja_addTag
		});
		list.add(new Integer[] {
			R.string.editTag,
			R.string.ja_editTag
		});
		list.add(new Integer[] {
			R.string.tagName,
			R.string.ja_tagName
		});
		list.add(new Integer[] {
			R.string.tagConflictTitle,
			R.string.ja_tagConflictTitle
		});
		list.add(new Integer[] {
			R.string.tagConflictMessage,
			R.string.ja_tagConflictMessage
		});
		list.add(new Integer[] {
			R.string.deleteTag,
			R.string.ja_deleteTag
		});
		list.add(new Integer[] {
			R.string.selectTagTitle,
			R.string.ja_selectTagTitle
		});
		list.add(new Integer[] {
			R.string.taghasIrregularChar,
			R.string.ja_taghasIrregularChar
		});
		list.add(new Integer[] {
			R.string.tagOverMaxCountChars,
			R.string.ja_tagOverMaxCountChars
		});
		list.add(new Integer[] {
			R.string.tagTitleSession,
			R.string.ja_tagTitleSession
		});
		list.add(new Integer[] {
			R.string.tagTitleEndai,
			R.string.ja_tagTitleEndai
		});
		list.add(new Integer[] {
			R.string.tagTitlePerson,
			R.string.ja_tagTitlePerson
		});
		list.add(new Integer[] {
			R.string.tagTitleTenji,
			R.string.ja_tagTitleTenji
		});
		list.add(new Integer[] {
			R.string.noTaggedList,
			R.string.ja_noTaggedList
		});
		list.add(new Integer[] {
			R.string.tagOffMessage,
			R.string.ja_tagOffMessage
		});
		list.add(new Integer[] {
			R.string.tagRemoveMessage,
			R.string.ja_tagRemoveMessage
		});
		list.add(new Integer[] {
			R.string.popupListBookmarkOn,
			R.string.ja_popupListBookmarkOn
		});
		list.add(new Integer[] {
			R.string.popupListBookmarkOff,
			R.string.ja_popupListBookmarkOff
		});
		list.add(new Integer[] {
			R.string.popupListMemo,
			R.string.ja_popupListMemo
		});
		list.add(new Integer[] {
			R.string.popupListTag,
			R.string.ja_popupListTag
		});
		list.add(new Integer[] {
			R.string.popupListReadStatus,
			R.string.ja_popupListReadStatus
		});
		list.add(new Integer[] {
			R.string.registermylist,
			R.string.ja_registermylist
		});
		list.add(new Integer[] {
			R.string.unRegistermylist,
			R.string.ja_unRegistermylist
		});
		list.add(new Integer[] {
			R.string.popupListRoot,
			R.string.ja_popupListRoot
		});
		list.add(new Integer[] {
			R.string.popupListSavePdf,
			R.string.ja_popupListSavePdf
		});
		list.add(new Integer[] {
			R.string.popupListRate,
			R.string.ja_popupListRate
		});
		list.add(new Integer[] {
			R.string.popupListDetail,
			R.string.ja_popupListDetail
		});
		list.add(new Integer[] {
			R.string.myAbstracts,
			R.string.ja_myAbstracts
		});
		list.add(new Integer[] {
			R.string.youCanSeeFromSetting,
			R.string.ja_youCanSeeFromSetting
		});
		list.add(new Integer[] {
			R.string.savedInDownloadDirectory,
			R.string.ja_savedInDownloadDirectory
		});
		list.add(new Integer[] {
			R.string.myAbstractsNeedInternet,
			R.string.ja_myAbstractsNeedInternet
		});
		list.add(new Integer[] {
			R.string.notPasswordEnteredAllEndai,
			R.string.ja_notPasswordEnteredAllEndai
		});
		list.add(new Integer[] {
			R.string.noBookmarkAbstract,
			R.string.ja_noBookmarkAbstract
		});
		list.add(new Integer[] {
			R.string.notPasswordEnterdAndNoBookmarkAbstract,
			R.string.ja_notPasswordEnterdAndNoBookmarkAbstract
		});
		list.add(new Integer[] {
			R.string.luncheonSeminar,
			R.string.ja_luncheonSeminar
		});
		list.add(new Integer[] {
			R.string.luncheonSeminar2,
			R.string.ja_luncheonSeminar2
		});
		list.add(new Integer[] {
			R.string.luncheonNoConnection,
			R.string.ja_luncheonNoConnection
		});
		list.add(new Integer[] {
			R.string.textDlAuthentication,
			R.string.ja_textDlAuthentication
		});
		list.add(new Integer[] {
			R.string.textDlPassword,
			R.string.ja_textDlPassword
		});
		list.add(new Integer[] {
			R.string.textDlNoConnection,
			R.string.ja_textDlNoConnection
		});
		list.add(new Integer[] {
			R.string.readQrcodeOnCard,
			R.string.ja_readQrcodeOnCard
		});
		list.add(new Integer[] {
			R.string.noPermissionCamera,
			R.string.ja_noPermissionCamera
		});
		list.add(new Integer[] {
			R.string.noPermissionCalendar,
			R.string.ja_noPermissionCalendar
		});
		list.add(new Integer[] {
			R.string.calendarErrorTitle,
			R.string.ja_calendarErrorTitle
		});
		list.add(new Integer[] {
			R.string.noCalendarToSave,
			R.string.ja_noCalendarToSave
		});
		list.add(new Integer[] {
			R.string.kekcalendarErrorTitle2,
			R.string.ja_calendarErrorTitle2
		});
		list.add(new Integer[] {
			R.string.keknoCalendarToRegist,
			R.string.ja_noCalendarToRegist
		});
		list.add(new Integer[] {
			R.array.popupListReadStatusDetail,	//Array
			R.array.ja_popupListReadStatusDetail
		});
		list.add(new Integer[] {
			R.array.popupListExhibitorRegist,	//Array
			R.array.ja_popupListExhibitorRegist
		});
		list.add(new Integer[] {
			R.array.popupListExhibitorConfirmDel,	//Array
			R.array.ja_popupListExhibitorConfirmDel
		});
		// Drawable pairs. The converted id is a drawable id and must be loaded as one; convertId
		// does not check the resource type.
		list.add(new Integer[] {
			R.drawable.unread_en,
			R.drawable.unread_ja
		});
		list.add(new Integer[] {
			R.drawable.readed_en,
			R.drawable.readed_ja
		});
		list.add(new Integer[] {
			R.drawable.readlater_en,
			R.drawable.readlater_ja
		});
		list.add(new Integer[] {
			R.drawable.notread_en,
			R.drawable.notread_ja
		});
		list.add(new Integer[] {
			R.string.toastRegistered,
			R.string.ja_toastRegistered
		});
		list.add(new Integer[] {
			R.string.toastDeleted,
			R.string.ja_toastDeleted
		});
		list.add(new Integer[] {
				R.string.noInstallTelApplication,
				R.string.ja_noInstallTelApplication
		});
		list.add(new Integer[] {
				R.string.selectRegisterCalendar,
				R.string.ja_selectRegisterCalendar
		});
		list.add(new Integer[] {
				R.string.information,
				R.string.ja_information
		});
		list.add(new Integer[] {
				R.string.subjectInquiries,
				R.string.ja_subjectInquiries
		});
		list.add(new Integer[] {
				R.string.howToUse,
				R.string.ja_howToUse
		});
		list.add(new Integer[] {
				R.string.canNotGetInformation,
				R.string.ja_canNotGetInformation
		});
		list.add(new Integer[] {
				R.string.noInformation,
				R.string.ja_noInformation
		});
		list.add(new Integer[] {
				R.string.kaisaichuSession,
				R.string.ja_kaisaichuSession
		});
		list.add(new Integer[] {
				R.string.kaisaichuHoursBefore,
				R.string.ja_kaisaichuHoursBefore
		});
		list.add(new Integer[] {
				R.string.kaisaichuHoursAfter,
				R.string.ja_kaisaichuHoursAfter
		});
		list.add(new Integer[] {
				R.string.kaisaichuMinutesBefore,
				R.string.ja_kaisaichuMinutesBefore
		});
		list.add(new Integer[] {
				R.string.kaisaichuMinutesAfter,
				R.string.ja_kaisaichuMinutesAfter
		});
		list.add(new Integer[] {
				R.string.kaisaichuHoursMinutesBefore,
				R.string.ja_kaisaichuHoursMinutesBefore
		});
		list.add(new Integer[] {
				R.string.kaisaichuHoursMinutesAfter,
				R.string.ja_kaisaichuHoursMinutesAfter
		});
		list.add(new Integer[] {
				R.string.sessionList,
				R.string.ja_sessionList
		});
		list.add(new Integer[] {
				R.string.image,
				R.string.ja_image
		});
		list.add(new Integer[] {
				R.string.areaGuide,
				R.string.ja_areaGuide
		});
		list.add(new Integer[] {
				R.string.venues,
				R.string.ja_venues
		});
		list.add(new Integer[] {
				R.string.endaiList,
				R.string.ja_endaiList
		});
		list.add(new Integer[] {
				R.string.account,
				R.string.ja_account
		});
		list.add(new Integer[] {
				R.string.deviceSyncSetting,
				R.string.ja_deviceSyncSetting
		});
		list.add(new Integer[] {
				R.string.syncSettingToCalendar,
				R.string.ja_syncSettingToCalendar
		});
		list.add(new Integer[] {
				R.string.deleteSearchHistory,
				R.string.ja_deleteSearchHistory
		});
		list.add(new Integer[] {
				R.string.isDeleteSearchHistory,
				R.string.ja_isDeleteSearchHistory
		});
		list.add(new Integer[] {
				R.string.privacyPolicy,
				R.string.ja_privacyPolicy
		});
		list.add(new Integer[] {
				R.string.aboutThisApp,
				R.string.ja_aboutThisApp
		});
		list.add(new Integer[] {
				R.string.inquiries,
				R.string.ja_inquiries
		});
		list.add(new Integer[] {
				R.string.bookmarks,
				R.string.ja_bookmarks
		});
		list.add(new Integer[] {
				R.string.tags,
				R.string.ja_tags
		});
		list.add(new Integer[] {
				R.string.memos,
				R.string.ja_memos
		});
		list.add(new Integer[] {
				R.string.tmppersonalSchedule,
				R.string.ja_personalSchedule
		});
		list.add(new Integer[] {
				R.string.myListSetting,
				R.string.ja_mylistSetting
		});
		list.add(new Integer[] {
				R.string.syncExplain,
				R.string.ja_syncExplain
		});
		list.add(new Integer[] {
				R.string.canNotSyncMove,
				R.string.ja_canNotSyncMove
		});
		list.add(new Integer[] {
				R.string.createNewAccount,
				R.string.ja_createNewAccount
		});
		list.add(new Integer[] {
				R.string.inputMailAddress,
				R.string.ja_inputMailAddress
		});
		list.add(new Integer[] {
				R.string.notMailAddress,
				R.string.ja_notMailAddress
		});
		list.add(new Integer[] {
				R.string.registeredLoginId,
				R.string.ja_registeredLoginId
		});
		list.add(new Integer[] {
				R.string.timeoutConnect,
				R.string.ja_timeoutConnect
		});
		list.add(new Integer[] {
				R.string.serverResponseError,
				R.string.ja_serverResponseError
		});
		// getNitteihyoStrings looks up this pair by passing R.array.ja_languageTranslation to
		// convertId, so both arrays are read position by position against the same names list.
		list.add(new Integer[] {
				R.array.languageTranslation,
				R.array.ja_languageTranslation
		});
		list.add(new Integer[] {
				R.string.qanda,
				R.string.ja_qanda
		});
		list.add(new Integer[] {
				R.string.tweet,
				R.string.ja_tweet
		});
		list.add(new Integer[] {
				R.string.postQuestionNoConnection,
				R.string.ja_postQuestionNoConnection
		});
		list.add(new Integer[] {
				R.string.tweetQuestionNoConnection,
				R.string.ja_tweetQuestionNoConnection
		});
		list.add(new Integer[] {
				R.string.popupListPrint,
				R.string.ja_popupListPrint
		});
		list.add(new Integer[] {
				R.string.confirmPrintNetwork,
				R.string.ja_confirmPrintNetwork
		});
		list.add(new Integer[] {
				R.string.confirmation,
				R.string.ja_confirmation
		});
		list.add(new Integer[] {
				R.string.setAccountForQA,
				R.string.ja_setAccountForQA
		});
		list.add(new Integer[] {
				R.string.setAccountForTweet,
				R.string.ja_setAccountForTweet
		});
		list.add(new Integer[] {
				R.string.canSubmitQuestionFromThisScreen,
				R.string.ja_canSubmitQuestionFromThisScreen
		});
		list.add(new Integer[] {
				R.string.SeviceIsAvailableDuring,
				R.string.ja_SeviceIsAvailableDuring
		});
		list.add(new Integer[] {
				R.string.noQandASessionNow,
				R.string.ja_noQandASessionNow
		});
		list.add(new Integer[] {
				R.string.hasFinishQandASession,
				R.string.ja_hasFinishQandASession
		});
		list.add(new Integer[] {
				R.string.qandATweet,
				R.string.ja_qandATweet
		});
		list.add(new Integer[] {
				R.string.printing,
				R.string.ja_printing
		});
		list.add(new Integer[] {
				R.string.back,
				R.string.ja_back
		});
		list.add(new Integer[] {
				R.string.skip,
				R.string.ja_skip
		});
		list.add(new Integer[] {
				R.string.next,
				R.string.ja_next
		});
		list.add(new Integer[] {
				R.string.exportToMail,
				R.string.ja_exportToMail
		});
		list.add(new Integer[] {
				R.string.exportToPDF,
				R.string.ja_exportToPDF
		});
		list.add(new Integer[] {
				R.string.logoutEvernote,
				R.string.ja_logoutEvernote
		});
		list.add(new Integer[] {
				R.string.selectNotebook,
				R.string.ja_selectNotebook
		});
		list.add(new Integer[] {
				R.string.saveSelect,
				R.string.ja_saveSelect
		});
		list.add(new Integer[] {
				R.string.backIsDisabled,
				R.string.ja_backIsDisabled
		});
		list.add(new Integer[] {
				R.string.digitalPoster,
				R.string.ja_digitalPoster
		});
		list.add(new Integer[] {
				R.string.digitalPosterAuthentication,
				R.string.ja_digitalPosterAuthentication
		});
		list.add(new Integer[] {
				R.string.digitalPosterPasword,
				R.string.ja_digitalPosterPasword
		});
		list.add(new Integer[] {
				R.string.digitalPosterNoConnection,
				R.string.ja_digitalPosterNoConnection
		});
		list.add(new Integer[] {
				R.string.kekselect_Picture,
				R.string.ja_select_Picture
		});
		list.add(new Integer[] {
				R.string.keknot_get_image_file,
				R.string.ja_not_get_image_file
		});
		list.add(new Integer[] {
				R.string.kekisLogoutFromRegistration,
				R.string.ja_isLogoutFromRegistration
		});
		list.add(new Integer[] {
				R.string.sameTimePeriodSession,
				R.string.ja_sameTimePeriodSession
		});
		list.add(new Integer[] {
				R.string.noSameTimePeriodSession,
				R.string.ja_noSameTimePeriodSession
		});
		list.add(new Integer[] {
				R.string.tenMinutesBefore,
				R.string.ja_tenMinutesBefore
		});
		list.add(new Integer[] {
				R.string.tenMinutesAfter,
				R.string.ja_tenMinutesAfter
		});
		list.add(new Integer[] {
				R.string.current,
				R.string.ja_current
		});
		list.add(new Integer[] {
				R.string.noTodaySession,
				R.string.ja_noTodaySession
		});
		list.add(new Integer[] {
				R.string.waitUntilStartCongress,
				R.string.ja_waitUntilStartCongress
		});
		list.add(new Integer[] {
				R.string.allProgramHasFinished,
				R.string.ja_allProgramHasFinished
		});
		list.add(new Integer[] {
				R.string.cannotGetCongestion,
				R.string.ja_cannotGetCongestion
		});
		list.add(new Integer[] {
				R.string.kekcannotGetIntro,
				R.string.ja_cannotGetIntro
		});
		list.add(new Integer[] {
				R.string.tenjiDownloadError,
				R.string.ja_tenjiDownloadError
		});
		list.add(new Integer[] {
				R.string.cantDownloadFromServer,
				R.string.ja_cantDownloadFromServer
		});
		list.add(new Integer[] {
				R.string.adBannerDownloadError,
				R.string.ja_adBannerDownloadError
		});
		list.add(new Integer[] {
				R.string.updateCheckErrorTitle,
				R.string.ja_updateCheckErrorTitle
		});
		list.add(new Integer[] {
				R.string.updateCheckErrorMessage,
				R.string.ja_updateCheckErrorMessage
		});
		list.add(new Integer[] {
				R.string.incorrectFormat,
				R.string.ja_incorrectFormat
		});
		list.add(new Integer[] {
				R.string.exhibitorInfo,
				R.string.ja_exhibitorInfo
		});
		list.add(new Integer[] {
				R.string.categoryInfo,
				R.string.ja_categoryInfo
		});
		list.add(new Integer[] {
				R.string.tapCoordinate,
				R.string.ja_tapCoordinate
		});
		list.add(new Integer[] {
				R.string.pinCoordinate,
				R.string.ja_pinCoordinate
		});
		list.add(new Integer[] {
				R.string.exhibitorMap,
				R.string.ja_exhibitorMap
		});
		list.add(new Integer[] {
				R.string.updateInfo,
				R.string.ja_updateInfo
		});
		list.add(new Integer[] {
				R.string.processingError,
				R.string.ja_processingError
		});
		list.add(new Integer[] {
				R.string.tenjiNeedInternet,
				R.string.ja_tenjiNeedInternet
		});
		list.add(new Integer[] {
				R.string.documentDownload,
				R.string.ja_documentDownload
		});
		list.add(new Integer[] {
				R.string.enquete,
				R.string.ja_enquete
		});
		list.add(new Integer[] {
				R.string.documentDownloadNoConnection,
				R.string.ja_documentDownloadNoConnection
		});
		list.add(new Integer[] {
				R.string.documentInquiryNoConnection,
				R.string.ja_documentInquiryNoConnection
		});
		list.add(new Integer[] {
				R.string.enqueteNoConnection,
				R.string.ja_enqueteNoConnection
		});
		list.add(new Integer[] {
				R.string.cancelEnquete,
				R.string.ja_cancelEnquete
		});
		list.add(new Integer[] {
				R.string.sentMail,
				R.string.ja_sentMail
		});
		list.add(new Integer[] {
				R.string.details,
				R.string.ja_details
		});
		list.add(new Integer[] {
				R.string.contact,
				R.string.ja_contact
		});
		list.add(new Integer[] {
				R.string.goBack,
				R.string.ja_goBack
		});
		list.add(new Integer[] {
				R.string.audioUserAuth,
				R.string.ja_audioUserAuth
		});
		list.add(new Integer[] {
				R.string.noConnectInternet,
				R.string.ja_noConnectInternet
		});
		list.add(new Integer[] {
				R.string.noChromeApp,
				R.string.ja_noChromeApp
		});
		list.add(new Integer[] {
				R.string.authentication,
				R.string.ja_authentication
		});
		list.add(new Integer[] {
				R.string.audioPassword,
				R.string.ja_audioPassword
		});
		list.add(new Integer[] {
				R.string.accessibleDuringSession,
				R.string.ja_accessibleDuringSession
		});
		list.add(new Integer[] {
				R.string.doYouForcefullyLogout,
				R.string.ja_doYouForcefullyLogout
		});
		list.add(new Integer[] {
				R.string.password,
				R.string.ja_password
		});
		list.add(new Integer[] {
				R.string.seminarNotPurchased,
				R.string.ja_seminarNotPurchased
		});
		list.add(new Integer[] {
				R.string.requestUrlError,
				R.string.ja_requestUrlError
		});

		//image
		list.add(new Integer[] {
			R.drawable.bt_docsdownload_app_en,
			R.drawable.bt_docsdownload_app_ja
		});
		list.add(new Integer[] {
			R.drawable.bt_questionnaire_app_en,
			R.drawable.bt_questionnaire_app_ja
		});
		list.add(new Integer[] {
			R.drawable.ongoing_en,
			R.drawable.ongoing_ja
		});
		list.add(new Integer[] {
			R.drawable.top_icon_messages_en,
			R.drawable.top_icon_messages_ja
		});
		list.add(new Integer[] {
			R.drawable.topimg_en,
			R.drawable.topimg_ja
		});
		list.add(new Integer[] {
			R.drawable.whatsonnow_btn_en_selector,
			R.drawable.whatsonnow_btn_ja_selector
		});
		// Only the ids matter to convertId, so a Japanese drawable whose name does not follow the
		// _ja pattern is paired just like the others.
		list.add(new Integer[] {
			R.drawable.btn_filter_selector,
			R.drawable.btn_filter_jp_selector
		});

		// unmodifiableList blocks adding or removing pairs, but the Integer[] elements are still
		// writable arrays; code here only reads them.
		CONVERT_ID_LIST = Collections.unmodifiableList(list);
			
		// Asset file name pairs, built the same way as the id list. Matching is by exact string,
		// so a path that includes a directory, or a name in different letter case, is not
		// converted.
		List<String[]> stringList = new ArrayList<String[]>();
		// Java allows the trailing comma inside the initializer and adds no third element for it,
		// so each array still has length 2 and names[1] is the Japanese name.
		stringList.add(new String[] {
			"exhibitor_en.html",
			"exhibitor_ja.html",
		});
		stringList.add(new String[] {
			"exhibitor_no_release_en.html",
			"exhibitor_no_release_ja.html",
		});
		stringList.add(new String[] {
				"myschedule_en.html",
				"myschedule_ja.html",
		});
		stringList.add(new String[] {
				"session_en.html",
				"session_ja.html",
		});
		stringList.add(new String[] {
				"shoroku_en.html",
				"shoroku_ja.html",
		});
		stringList.add(new String[] {
				"sponsors_en.html",
				"sponsors_ja.html",
		});
		stringList.add(new String[] {
				"whats_en.html",
				"whats_ja.html",
		});
		stringList.add(new String[] {
				"whats_2_en.html",
				"whats_2_ja.html",
		});
		stringList.add(new String[] {
				"whats_table_en.html",
				"whats_table_ja.html",
		});
		stringList.add(new String[] {
				"no_mylist_en.html",
				"no_mylist_ja.html",
		});
		stringList.add(new String[] {
				"create_account_en.html",
				"create_account_ja.html",
		});

		//画像
		stringList.add(new String[] {
				"bt_poster_app_en.png",
				"bt_poster_app_ja.png",
		});
		stringList.add(new String[] {
				"chart_en.png",
				"chart_ja.png",
		});
		// A String.format pattern rather than a real file. convertFile turns
		// "place_all_%02d_ja.png" into "place_all_%02d_en.png" only when the caller converts the
		// pattern before formatting. A name formatted first, such as "place_all_03_ja.png",
		// matches only because it has its own entry below. A number with no entry, such as 05,
		// comes back unchanged.
		stringList.add(new String[] {
				"place_all_%02d_en.png",
				"place_all_%02d_ja.png",
		});
		stringList.add(new String[] {
				"place_all_01_en.png",
				"place_all_01_ja.png",
		});
		stringList.add(new String[] {
				"place_all_02_en.png",
				"place_all_02_ja.png",
		});
		stringList.add(new String[] {
				"place_all_03_en.png",
				"place_all_03_ja.png",
		});
		stringList.add(new String[] {
				"place_all_04_en.png",
				"place_all_04_ja.png",
		});
		stringList.add(new String[] {
				"place_all_en.png",
				"place_all_ja.png",
		});
		stringList.add(new String[] {
				"place_all_100_en.png",
				"place_all_100_ja.png",
		});

		//PDF
		stringList.add(new String[] {
				"_unit_sess_ext_en.pdf",
				"_unit_sess_ext_ja.pdf",
		});
		// These names begin with an underscore and must be passed to convertFile as the whole
		// name. A name with something joined in front of the underscore does not match, so any
		// prefix has to be added after converting.
		stringList.add(new String[] {
				"_unit_prog_ext_en.pdf",
				"_unit_prog_ext_ja.pdf",
		});

		stringList.add(new String[] {
				"pop_banner_en.html",
				"pop_banner_ja.html"
		});

		stringList.add(new String[] {
			"privacy_policy_en.html",
			"privacy_policy_ja.html"
		});

		stringList.add(new String[] {
				"top_en.html",
				"top_ja.html"
		});
		stringList.add(new String[] {
				"ic_japanese_en.png",
				"ic_japanese_ja.png"
		});
		stringList.add(new String[] {
				"ic_english_en.png",
				"ic_english_ja.png"
		});
		stringList.add(new String[] {
				"ic_tuyaku_en.png",
				"ic_tuyaku_ja.png"
		});
		stringList.add(new String[] {
				"ic_4_en.png",
				"ic_4_ja.png"
		});
		stringList.add(new String[] {
				"ic_5_en.png",
				"ic_5_ja.png"
		});
		stringList.add(new String[] {
				"ongoing_en@2x.png",
				"ongoing_ja@2x.png"
		});
		stringList.add(new String[] {
				"unread_en.png",
				"unread_ja.png"
		});
		stringList.add(new String[] {
				"readed_en.png",
				"readed_ja.png"
		});
		stringList.add(new String[] {
				"readlater_en.png",
				"readlater_ja.png"
		});
		stringList.add(new String[] {
				"notread_en.png",
				"notread_ja.png"
		});

		stringList.add(new String[] {
				"ic_6_en.png",
				"ic_6_ja.png"
		});
		stringList.add(new String[] {
				"ic_7_en.png",
				"ic_7_ja.png"
		});
		stringList.add(new String[] {
				"ic_8_en.png",
				"ic_8_ja.png"
		});
		stringList.add(new String[] {
				"ic_9_en.png",
				"ic_9_ja.png"
		});
		stringList.add(new String[] {
				"ic_10_en.png",
				"ic_10_ja.png"
		});

		// Style sheets are paired as well. Each entry maps one exact .css name, and the template_
		// variants are separate entries that must be converted on their own.
		stringList.add(new String[] {
				"smartphone_en.css",
				"smartphone_ja.css"
		});

		stringList.add(new String[] {
				"template_smartphone_en.css",
				"template_smartphone_ja.css"
		});

		stringList.add(new String[] {
				"iphone_x_en.css",
				"iphone_x_ja.css"
		});

		stringList.add(new String[] {
				"template_iphone_x_en.css",
				"template_iphone_x_ja.css"
		});

		stringList.add(new String[] {
				"ipad_tate_en.css",
				"ipad_tate_ja.css"
		});

		stringList.add(new String[] {
				"template_ipad_tate_en.css",
				"template_ipad_tate_ja.css"
		});

		stringList.add(new String[] {
				"ipad_yoko_en.css",
				"ipad_yoko_ja.css"
		});

		stringList.add(new String[] {
				"template_ipad_yoko_en.css",
				"template_ipad_yoko_ja.css"
		});
		// Assigned after every pair has been added; from here on neither table changes size.
		CONVERT_FILE_LIST = Collections.unmodifiableList(stringList);
	}
	
	/**
	 * Returns the resource id for the active language, given a Japanese id. In Japanese mode the
	 * id comes back as given, without a search. Otherwise the pairs are scanned in order, and the
	 * first one whose Japanese id equals the argument yields its English id. An id that is not
	 * found, including one that is already English, comes back unchanged. Example: in English mode
	 * convertId(R.string.ja_title) gives R.string.title, while convertId(R.string.title) gives
	 * R.string.title back.
	 */
	public static int convertId(int id) {
		if(LANGUAGE_MODE == LANGUAGE_MODE_JA) {
			return id;
		} else {
			for(Integer[] ids : CONVERT_ID_LIST) {
				// ids[1] is an Integer and id is an int, so the comparison unboxes and compares
				// values, not object identity.
				if(ids[1] == id) {
					return ids[0];
				}
			}
		}
		// Reached when no pair matches, so an unlisted id is used as it is.
		return id;
	}
	
	/**
	 * Returns the asset file name for the active language, by the same rules as convertId.
	 * Japanese mode returns the name unchanged. Otherwise the first pair whose Japanese name
	 * equals the argument gives the English name, and anything unmatched comes back as passed.
	 * Example: in English mode "top_ja.html" becomes "top_en.html", and "top_en.html" is returned
	 * as it is. A null name matches nothing, because equals(null) is false, so null is returned.
	 */
	public static String convertFile(String fileName) {
		if(LANGUAGE_MODE == LANGUAGE_MODE_JA) {
			return fileName;
		} else {
			for(String[] names: CONVERT_FILE_LIST) {
				if(names[1].equals(fileName)) {
					return names[0];
				}
			}
		}
		return fileName;
	}

	/**
	 * Maps the mode to "ja" or "en". Any mode other than Japanese, the unknown mode included,
	 * gives "en".
	 */
	public static String getLanguageCode() {
		return LANGUAGE_MODE == LANGUAGE_MODE_JA ? LANGUAGE_CODE_JA : LANGUAGE_CODE_EN;
	}

	/**
	 * Flips between the two languages. Because it tests only for Japanese, a call while the mode
	 * is LANGUAGE_MODE_UNKNOWN switches to Japanese, not English. convertLanguage does the work,
	 * including the database carry-over and storing the choice.
	 */
	public static void toggleLanguage(Context context) {
		if(LANGUAGE_MODE == LANGUAGE_MODE_JA) {
			convertLanguage(context, LANGUAGE_MODE_EN);
		} else {
			convertLanguage(context, LANGUAGE_MODE_JA);
		}
	}

	/**
	 * Moves the app to the given mode in steps whose order matters. First it reads the values to
	 * carry over from the database opened under the current name. Then it switches LANGUAGE_MODE
	 * and the database name, and writes those values into the database opened afterwards. Last it
	 * stores the choice for the current event. Reading after changeDBName would read from the
	 * database opened under the new name. Only LANGUAGE_MODE_EN or LANGUAGE_MODE_JA fits here;
	 * saveLanguageToPreferences records any value other than English as Japanese.
	 */
	private static void convertLanguage(Context context, int language) {
		MySQLiteOpenHelper  helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		
		// These stay null when the read phase fails before they are assigned. The write phase
		// checks each one for null and skips it, so a failure partway carries over only the values
		// read before it. Example: if getOKPasswords throws, settingDto is kept and both lists
		// stay null.
		SysSetteiDto settingDto = null;
		List<String> pkTrnOnseiKeyAuthList = null;
		List<String> keyAuthPasswordList = null;
		try {
			// A readable database is enough, because this phase only queries.
			db = helper.getReadableDatabase();
			settingDto = SysSettei.getSettingsWhenLanguageChange(db);
			keyAuthPasswordList = Gakkai.getOKPasswords(db);
			pkTrnOnseiKeyAuthList = TrnOnseiKeyAuth.getPkTrnOnseiKeyAuthList(db);
		} catch (SQLiteException e) {
			// carry over only what could be read
		} finally {
			// Closing the helper closes the database opened through it. It is closed only when a
			// database was obtained.
			if(db != null) {
				helper.close();
			}
		}
		
		// Assigned before the write phase and whether or not the read phase succeeded, so
		// conversions switch language even when nothing could be carried over.
		LANGUAGE_MODE = language;
		// Must run before the second helper is built, so that the helper is created after the name
		// switch.
		MySQLiteOpenHelper.changeDBName(context, language);

		// A new helper rather than the first one, because the first was built before changeDBName
		// and has already been closed.
		helper = new MySQLiteOpenHelper(context);
		db = null;
		try {
			db = helper.getWritableDatabase();
			
			// Each carry-over step runs only for data that was actually read, so an empty or
			// failed read leaves the new database as it was for that data.
			if(settingDto != null) {
				SysSettei.setSettingsWhenLanguageChange(db, settingDto);
			}
			if(keyAuthPasswordList != null && !keyAuthPasswordList.isEmpty()) {
				// Each password read from the old database goes through setPassOKtoSamePassGakkai,
				// one call per password. A password listed twice causes two calls.
				for(String password : keyAuthPasswordList) {
					Gakkai.setPassOKtoSamePassGakkai(db, password);
				}
			}
			if(pkTrnOnseiKeyAuthList != null && !pkTrnOnseiKeyAuthList.isEmpty()) {
				// Each TrnOnseiKeyAuth entry is inserted into the new database one at a time. A
				// SQLiteException on any step ends the whole write phase, because every step sits
				// inside the single try; the remaining inserts are skipped.
				for(String pk : pkTrnOnseiKeyAuthList) {
					TrnOnseiKeyAuth.insertPkTrnOnseiKeyAuth(db, pk);
				}
			}
		} catch (SQLiteException e) {
			// the language is saved even if the settings could not be carried over
		} finally {
			if(db != null) {
				helper.close();
			}
		}
		// Runs after both try blocks, so the chosen language is stored even when reading or
		// writing failed with a SQLiteException. Any other runtime exception propagates and skips
		// this step.
		saveLanguageToPreferences(context, language);
	}

	/**
	 * Loads the stored language for the event returned by EventUtils.getEventCode and sets
	 * LANGUAGE_MODE. Call it before relying on any conversion, because until then the mode is
	 * unknown and conversions give English.
	 */
	public static void setLanguageFromPreferences(Context context) {
		setLanguageFromPreferences(context, EventUtils.getEventCode(context));
	}
	private static void setLanguageFromPreferences(Context context, String eventCode) {
		// getCurrentLanguage returns -1 when no event code or language can be found. Any value
		// other than the English code, -1 and the Japanese code included, sets Japanese mode.
		// Unlike convertLanguage, this only assigns the mode and does not call changeDBName.
		int lang =  getCurrentLanguage(context, eventCode);

		// stored value 2 means English
		LANGUAGE_MODE = lang == TrnEvent.LANGUAGE_EN ? LANGUAGE_MODE_EN : LANGUAGE_MODE_JA;
	}

	// Stored language: 1 = Japanese, 2 = English, 0 = not yet set, -1 = unknown
	public static int getCurrentLanguage(Context context, String eventCode) {
		// An empty event code returns -1 without reading or writing storage.
		if(StringUtils.isEmpty(eventCode)) {
			return -1;
		}
		// A -1 from TrnEvent is passed straight back without trying the default.
		int lang = TrnEvent.getCurrentLanguage(context, eventCode);
		if (lang == -1) {
			return -1;
		}
		// Language not yet set: it is derived from the event's language list and then stored, so
		// later calls read it directly instead of deriving it again. If derivation fails, nothing
		// is stored and -1 is returned, so the next call tries again.
		if (lang == TrnEvent.LANGUAGE_NONE) {
			lang = getDefaultLanguage(context, eventCode);
			if (lang == -1) {
				return -1;
			}
			TrnEvent.setCurrentLanguage(context, eventCode, lang);
		}
		return lang;
	}

	/**
	 * Returns the label for index. In Japanese mode it gives the SysGakkaiSettei text through
	 * convertString; otherwise it gives the English string resource from convertId(id) and ignores
	 * index. A null context gives "" before anything else. In Japanese mode an index that
	 * convertString does not know yields null, not the resource. id must be a string resource id,
	 * since context.getString receives it in English mode.
	 */
	public static String convertStringJa(Context context, int index, int id) {
		if (context == null) {
			return "";
		}
		if (isJa()) {
			return convertString(context, index, id);
		} else {
			return context.getString(convertId(id));
		}
	}


	/**
	 * Reads the label for index from a SysGakkaiSettei column. For the plain/button indexes it
	 * cuts the text to one part, and it falls back to the resource for convertId(id) when the
	 * result is empty. Unlike convertStringJa, it uses the setting in either language; only the
	 * fallback depends on the mode. Example: the setting "Field,Field button" gives "Field" for
	 * STRING_BUNYA and "Field button" for STRING_BUNYA_BTN.
	 */
	public static String convertString(Context context, int index, int id) {
		String text = null;

		int dbNo = 0;
		// Paired constants read the same setting: STRING_BUNYA and STRING_BUNYA_BTN both use the
		// field setting, STRING_TYPE and STRING_TYPE_BTN the type one, and STRING_VENUE and
		// STRING_VENUE_BTN the venue one. The second switch picks each one's part.
		switch(index) {
		case STRING_BUNYA:
		case STRING_BUNYA_BTN:
			dbNo = SysGakkaiSettei.COL_FIELD_S;
			break;
		case STRING_RELATED_INFO:
			dbNo = SysGakkaiSettei.COL_RELATED_INFORMATION_S;
			break;
		case STRING_TYPE:
		case STRING_TYPE_BTN:
			dbNo = SysGakkaiSettei.COL_TYPE_S;
			break;
		case STRING_OVERVIEW:
			dbNo = SysGakkaiSettei.COL_OVERVIEW_S;
			break;
		case STRING_VENUE:
		case STRING_VENUE_BTN:
			dbNo = SysGakkaiSettei.COL_VENUE_S;
			break;
		case STRING_INFORMATION_BOARD:
			dbNo = SysGakkaiSettei.COL_INFORMATION_BOARD_S;
			break;
		case STRING_DIGITAL_POSTER:
			dbNo = SysGakkaiSettei.COL_DIGITAL_POSTER_S;
			break;
		default:
			// Returns before any setting is read, so an unsupported index never reaches the
			// resource fallback and the caller gets null.
			return null;
		}
		// One read per call. The plain and button indexes share a column, so asking for both reads
		// it twice.
		text = SysGakkaiSettei.getString(context, dbNo);

		// the setting holds "normal,button" text separated by a comma
		switch(index) {
		// Indexes without a button variant keep the whole setting text, commas included.
		case STRING_BUNYA:
		case STRING_TYPE:
		case STRING_VENUE:
			// Example: "Venue,Venue button" gives "Venue". A setting with no comma, such as
			// "Venue", is returned whole for both the plain and the button index.
			text = getTypeText(0, text);
			break;
		case STRING_TYPE_BTN:
		case STRING_VENUE_BTN:
		case STRING_BUNYA_BTN:
			// Example: ",Button" splits into "" and "Button", so the button index gets "Button"
			// while the plain index gets "" and then falls back to the resource. "Plain," splits
			// into just "Plain", because String.split drops trailing empty parts, so both indexes
			// get the whole "Plain,".
			text = getTypeText(1, text);
			break;
		default:
			break;
		}
		// Covers both an empty setting and an empty chosen part. The fallback goes through
		// convertId, so in Japanese mode id is used as given and in English mode its English pair
		// is used.
		if (StringUtils.isEmpty(text)) {
			text = context.getString(convertId(id));
		}
		return text;
	}

	/**
	 * Picks part index (0 or 1) of a comma-separated setting. Fewer than two parts returns the
	 * original string, so indexes 0 and 1 are always in range when the array is read. Parts beyond
	 * the second are ignored: "a,b,c" gives "a" for 0 and "b" for 1. Empty input is returned as it
	 * came.
	 */
	private static String getTypeText(int index, String orig) {
		if (StringUtils.isEmpty(orig)) {
			return orig;
		} else {
			String[] points = orig.split(",");
			return points.length < 2 ? orig : points[index];
		}
	}

	/**
	 * Builds the languageTranslation labels for the active language, then overrides each position
	 * with the matching non-empty name from getNitteiIconNames. convertId turns the Japanese array
	 * id into the English one in English mode. words is indexed by the positions of text, so it
	 * must hold at least as many entries as the resource array, or the loop throws
	 * ArrayIndexOutOfBoundsException. Example: resource {"A","B"} and words {"","X"} give
	 * {"A","X"}.
	 */
	public static String[] getNitteihyoStrings(SQLiteDatabase db, Resources res) {
		String[] text = res.getStringArray(convertId(R.array.ja_languageTranslation));
		String[] words = SysGakkaiSettei.getNitteiIconNames(db);
		for (int i=0; i<text.length; i++) {
			// An empty name leaves the resource label in place. Position i in words always
			// overrides position i in the array, never a different one.
			if (!StringUtils.isEmpty(words[i])) {
				text[i] = words[i];
			}
		}
		return text;
	}

	/**
	 * The gakkai_name setting is used when it is non-empty. Only otherwise is the first Gakkai
	 * name read.
	 */
	public static String getGakkaiName(final Context context) {
		// There is no resource fallback: if the setting is empty, the result is whatever
		// getFirstGakkaiName returns.
		String name = SysGakkaiSettei.getString(context, SysGakkaiSettei.COL_GAKKAI_NAME_S);
		if(StringUtils.isEmpty(name)) {
			name = Gakkai.getFirstGakkaiName(context);
		}
		return name;
	}
	
	/**
	 * Turns the event's language list into a stored TrnEvent code, using only its first entry.
	 * Example: "en, ja" trims to "en" and gives TrnEvent.LANGUAGE_EN; "ja" gives
	 * TrnEvent.LANGUAGE_JA; "fr,en" gives -1, because only the first entry counts. An empty list
	 * also gives -1.
	 */
	private static int getDefaultLanguage(Context context, String eventCode) {
		String languageCode = TrnEvent.getLanguage(context, eventCode);
		if (StringUtils.isEmpty(languageCode)) {
			return -1;
		}
		int index = languageCode.indexOf(",");
		// Trimming happens only when a comma is present, so " ja" with no comma keeps its space,
		// matches neither code and gives -1.
		if (index != -1) {
			languageCode = languageCode.substring(0, index).trim();
		}
		// A switch on a String compares with equals, so the match is case-sensitive: "JA" gives
		// -1.
		switch (languageCode) {
			case LANGUAGE_CODE_JA:
				return TrnEvent.LANGUAGE_JA;
			case LANGUAGE_CODE_EN:
				return TrnEvent.LANGUAGE_EN;
			default:
				return -1;
		}
	}

	/**
	 * Translates a mode into the TrnEvent code and stores it for the event from
	 * EventUtils.getEventCode. Only LANGUAGE_MODE_EN is stored as English; every other value,
	 * LANGUAGE_MODE_UNKNOWN included, is stored as Japanese. It does not change LANGUAGE_MODE
	 * itself.
	 */
	public static void saveLanguageToPreferences(Context context, int language) {
		TrnEvent.setCurrentLanguage(context, EventUtils.getEventCode(context), language == LANGUAGE_MODE_EN ? TrnEvent.LANGUAGE_EN : TrnEvent.LANGUAGE_JA);
	}

	/**
	 * True only in Japanese mode. The unknown mode counts as not Japanese, matching how convertId
	 * and convertFile treat it.
	 */
	public static boolean isJa() {
		return LANGUAGE_MODE == LANGUAGE_MODE_JA;
	}
}
