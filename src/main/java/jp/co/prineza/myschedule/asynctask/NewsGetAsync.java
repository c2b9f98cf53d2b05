package jp.co.prineza.myschedule.asynctask;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.News;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;

/**
 * お知らせファイルの非同期取得
 * The news file (container news co_whatsNewFileUrl, event news sys_settei whatsnew_file_url,
 * CMS information Guidance/data.tsv) is a UTF-8 TSV text, one news item per line, columns in
 * the order of the New constructor:
 * id, imageUrl, importantFlg (0 normal, 1 important, 2 most important), title,
 * date ("yyyy/MM/dd HH:mm", 16 characters or more), dropdate, detailUrl, publisher, update.
 * Missing trailing columns are read as "". Empty lines and lines whose id or importantFlg is not
 * an integer (such as a heading line) are skipped. An empty file is an empty list.
 */
public class NewsGetAsync {
	/**
	 * 正常時戻り値
	 */
	public static final int OK = 0;

	/**
	 * 異常時戻り値（パラメータ値エラー)
	 */
	public static final int ARGUMENTS_ERROR = -1;

	/**
	 * 1行の列数
	 */
	private static final int COLUMN_COUNT = 9;

	/**
	 * コールバックインスタンス
	 */
	HttpAsyncCallback<News> mCallback;

	/**
	 * キャンセルフラグ
	 */
	boolean mIsCancel = false;

	/**
	 * コンストラクタ
	 */
	public NewsGetAsync(HttpAsyncCallback<News> cb) {
		mCallback = cb;
	}

	/**
	 * お知らせファイルの取得を開始する。
	 * @param url お知らせファイルのURL
	 * @param exec
	 * @param handler
	 * @param requestCode コールバックに渡すリクエストコード
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int request(final String url, ExecutorService exec, final Handler handler, final int requestCode) {
		if (StringUtils.isEmpty(url) || exec == null || handler == null) {
			return ARGUMENTS_ERROR;
		}

		// 非同期アクセス
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// バックグラウンドの優先度で実行する
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					String text = HttpUtils.getStringByGet(url);
					notifyResult(new HttpResult<News>(parse(text)), handler, requestCode);
				} catch (Exception e) {
					notifyResult(new HttpResult<News>(e), handler, requestCode);
				}
			}
		});
		return OK;
	}

	/* 非同期処理を中止する。 */
	public void cancel() {
		// The running request is not interrupted; its result goes to onCancelled.
		mIsCancel = true;
	}

	/**
	 * お知らせファイルの内容を解析する。
	 * @param text ファイルの内容（null可）
	 * @return お知らせ一覧
	 */
	static News parse(String text) {
		List<New> list = new ArrayList<New>();
		if (!StringUtils.isEmpty(text)) {
			// A byte order mark at the head of the file is dropped.
			if (text.charAt(0) == '\uFEFF') {
				text = text.substring(1);
			}
			for (String line : text.split("\r?\n")) {
				if (line.trim().length() == 0) {
					continue;
				}
				String[] cells = Arrays.copyOf(line.split("\t", -1), COLUMN_COUNT);
				for (int i = 0; i < COLUMN_COUNT; i++) {
					if (cells[i] == null) {
						cells[i] = "";
					}
				}
				int id;
				int importantFlg;
				try {
					id = Integer.parseInt(cells[0].trim());
					importantFlg = Integer.parseInt(cells[2].trim());
				} catch (NumberFormatException e) {
					continue;
				}
				list.add(new New(id, cells[1], importantFlg, cells[3], cells[4], cells[5],
						cells[6], cells[7], cells[8]));
			}
		}
		return new News(list);
	}

	private void notifyResult(final HttpResult<News> result, Handler handler, final int requestCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					if (mIsCancel) {
						// リクエストキャンセルを通知
						mCallback.onCancelled(result, requestCode);
					} else {
						// 通信の完了を通知
						mCallback.onComplete(result, requestCode);
					}
				}
				// The callback is dropped after one delivery.
				mCallback = null;
			}
		});
	}
}
