/*
 * Brings two advertisement sets, the full ad and the edge banner, from a POST to the "banners" API
 * into the local database and image folder. updateAll sends the request, parses the reply into
 * AdBannersDto, then runs fullAdUpdate and then bannerUpdate, stopping at the first failure.
 * updateCheck sends the same request but only compares modification stamps, through
 * updateAdBannersCheck. Each set keeps its last applied stamp under a SysSettei key (69 for the
 * full ad, 70 for the banner) and is refreshed only when the server stamp sorts after it as a
 * string. A refresh downloads the newer images before touching table rows or stamps.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.prineza.myschedule.common.UrlUtils;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnBanner;
import jp.co.prineza.myschedule.dbaccess.TrnKoukoku;
import jp.co.prineza.myschedule.dto.AdBannersDto;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TransferStreamInterface;

public class UpdateAdBanner {

	/**
	 * Plain static booleans, not constants; callers compare results against them with ==.
	 */
	public static boolean RESULT_OK = true;
	public static boolean RESULT_ERROR = false;

	/**
	 * The three results of updateCheck; CHECKED_ERROR is only returned when an exception is
	 * caught.
	 */
	public static int  CHECKED_NOT_UPDATABLE = 0;
	public static int  CHECKED_UPDATABLE = 1;
	public static int  CHECKED_ERROR = -1;

	public UpdateAdBanner() {
	}


	/**
	 * ローカルDBのデータ更新
	 *
	 * @param activity アクティビティ
	 * @return true=更新成功 false=更新失敗
	 */
	public boolean updateAll(Activity activity) {
		String url = UrlUtils.getApiUrl(activity,"banners");
		String json = JSONUtils.buildPostBanners();
		// A missing URL or request body means there is nothing to do, and it is reported as
		// success rather than failure.
		if(StringUtils.isEmpty(url) ||
                   StringUtils.isEmpty(json)){
			return RESULT_OK;
		}
		try {
			String resultJson = HttpUtils.getStringByPostMICEnavi(url, json);

			// An empty reply or an unparseable one (null result) also counts as success.
			if(!StringUtils.isEmpty(resultJson)){
				AdBannersDto result = JSONUtils.getAdBannerseResult(resultJson);
				if(result == null) return RESULT_OK;
				// If the full-ad update fails, the banner update is not attempted.
				if( !fullAdUpdate(activity,result.getFullAd()) )return RESULT_ERROR;
				if( !bannerUpdate(activity,result.getEdgeBanner()) )return RESULT_ERROR;
			}
		} catch (Exception e) {
			return RESULT_ERROR;
		}

		return RESULT_OK;
	}


	/**
	 * 広告の更新有無チェック
	 *
	 * @param activity アクティビティ
	 * @return 更新チェック結果(CHECKED_*)
	 */
	public int  updateCheck(Activity activity) {
		String url = UrlUtils.getApiUrl(activity,"banners");
		String json = JSONUtils.buildPostBanners();
		if(StringUtils.isEmpty(url) ||
                   StringUtils.isEmpty(json)){
			return CHECKED_NOT_UPDATABLE;
		}
		try {
			String resultJson = HttpUtils.getStringByPostMICEnavi(url, json);

			if(StringUtils.isEmpty(resultJson)) return CHECKED_NOT_UPDATABLE;

			AdBannersDto result = JSONUtils.getAdBannerseResult(resultJson);
			if(result == null) return CHECKED_NOT_UPDATABLE;
			// Unlike updateAll, this only compares stamps and does not look at the interval time.
			return updateAdBannersCheck(activity,result);
		} catch (Exception e) {
			return CHECKED_ERROR;
		}
	}


	/**
	 * ローカルDBのデータ更新
	 *
	 * @param activity
	 *            アクティビティ
	 * @return true=更新成功 false=更新失敗
	 */
	private boolean fullAdUpdate(Activity activity, AdBannersDto.AdBannerAndConfig info) {

		if(info == null) return RESULT_OK;
		int intervalTime = info.getIntervalTime();
		String lastModified = info.getLastModified();
		// A non-positive interval or a missing stamp leaves rows, files and settings untouched and
		// still reports success.
		if(intervalTime <= 0 || lastModified == null)
			return RESULT_OK;

		String settingModified = SysSettei.getSysSettei(activity, 69);
		// An empty stored stamp always triggers a refresh. Otherwise the comparison is plain
		// String order, so the server stamps must sort in time order as text; an equal stamp skips
		// the refresh.
		if(StringUtils.isEmpty(settingModified) || lastModified.compareTo(settingModified) > 0){
			List<AdBannersDto.AdBanner> list = info.getAdBannerList();
			// The stored stamp is passed on so that only banners modified after it are downloaded.
			if( saveAdBannerImage(activity,list,settingModified) == RESULT_ERROR)
				return RESULT_ERROR;

			try {
				// 広告内容のDB更新
				TrnKoukoku.deleteTrnKoukokuAll(activity);
				if(list != null){
					TrnKoukoku.insertFullAdList(activity, list);
				}
				// Key 35 takes the interval and key 69 takes the applied stamp.
				SysSettei.setSysSettei(activity, 35, intervalTime);
				SysSettei.setSysSettei(activity, 69, lastModified);
			} catch (Exception e) {
				return RESULT_ERROR;
			}
		}
		return RESULT_OK;
	}


	/**
	 * ローカルDBのデータ更新
	 *
	 * @param activity
	 *            アクティビティ
	 * @return true=更新成功 false=更新失敗
	 */
	private boolean bannerUpdate(Activity activity, AdBannersDto.AdBannerAndConfig info) {

		if(info == null) return RESULT_OK;
		int intervalTime = info.getIntervalTime();
		String lastModified = info.getLastModified();
		if(intervalTime <= 0 || lastModified == null)
			return RESULT_OK;

		String settingModified = SysSettei.getSysSettei(activity, 70);
		if(StringUtils.isEmpty(settingModified) || lastModified.compareTo(settingModified) > 0){
			List<AdBannersDto.AdBanner> list = info.getAdBannerList();
			if( saveAdBannerImage(activity,list,settingModified) == RESULT_ERROR)
				return RESULT_ERROR;

			try {
				// 広告内容のDB更新
				TrnBanner.deleteBannerAll(activity);
				if(list != null){
					TrnBanner.insertBannerList(activity, list);
				}
				// Mirrors fullAdUpdate but stores the interval under key 71 and the stamp under
				// key 70.
				SysSettei.setSysSettei(activity, 71, intervalTime);
				SysSettei.setSysSettei(activity, 70, lastModified);
			} catch (Exception e) {
				return RESULT_ERROR;
			}
		}
		return RESULT_OK;
	}

	/**
	 * 広告画像をダウンロード
	 *
	 * @param activity アクティビティ
	 * @return true=更新成功 false=更新失敗
	 */
	public boolean saveAdBannerImage(Activity activity,List<AdBannersDto.AdBanner> list,String lastModified) {
		// A null list means there is nothing to download.
		if(list == null) return RESULT_OK;
		try{
			File imgPath = MyResources.getImgPath(activity);
			for (AdBannersDto.AdBanner adbanner:list) {
				// Banners with no stamp of their own, or with one not after lastModified, keep
				// their existing files.
				if(adbanner == null ||
					StringUtils.isEmpty(adbanner.getModified()) ||
                                    adbanner.getModified().compareTo(lastModified) <= 0 )
					continue;

				// Up to three image variants are saved per banner, each under the file name the
				// DTO supplies. The first failed download stops the loop, and files already
				// written stay on disk.
				if(!StringUtils.isEmpty(adbanner.getImage())){
					boolean result = downloadToFile(adbanner.getImage(),new File(imgPath,adbanner.getImageFileName()));
					if(result == RESULT_ERROR) return result;
				}
				if(!StringUtils.isEmpty(adbanner.getImageTabLandscape())){
					boolean result = downloadToFile(adbanner.getImageTabLandscape(),new File(imgPath,adbanner.getImageTabLandscapeFileName()));
					if(result == RESULT_ERROR) return result;
				}
				if(!StringUtils.isEmpty(adbanner.getImageTabPortrail())){
					boolean result = downloadToFile(adbanner.getImageTabPortrail(),new File(imgPath,adbanner.getImageTabPortrailFileName()));
					if(result == RESULT_ERROR) return result;
				}
			}
		}catch(Exception e){
			return RESULT_ERROR;
		}
		return RESULT_OK;
	}

	/**
	 * remoteURLからファイルをダウンロードし保存
	 *
	 * @param remoteUrl 対象のURL
	 * @param localFile 保存対象ファイル
	 * @return true=更新成功 false=更新失敗
	 */
	public boolean downloadToFile(String remoteUrl, File localFile) {
		// An empty URL is a failure here, unlike the success returned for empty input in
		// updateAll.
		if(StringUtils.isEmpty(remoteUrl)) return RESULT_ERROR;
		try{
			int result = HttpUtils.downloadToFile(remoteUrl, localFile , new TransferStreamInterface(){
				@Override
				public void transferStream(InputStream stream, OutputStream targetStream) throws IOException {
					// Copies the response into the target in 1024-byte chunks until read returns
					// -1.
					if(stream == null || targetStream == null) throw new IOException();
					byte[] buf = new byte[1024];
		            int read = 0;
		            while ((read = stream.read(buf)) != -1) {
		                targetStream.write(buf, 0, read);
		            }
				}
			});
			// Any non-zero status from HttpUtils.downloadToFile counts as failure.
			if(result != 0)
				return RESULT_ERROR;
		} catch (Exception e) {
			return RESULT_ERROR;
		}
		return RESULT_OK;
	}

	/**
	 * 更新チェック
	 *
	 * @param activity アクティビティ
	 * @return 更新チェック結果(CHECKED_UPDATABLE / CHECKED_NOT_UPDATABLE)
	 */
	private static int updateAdBannersCheck(Activity activity,AdBannersDto result) {

		// The full ad is checked first, and the method returns as soon as either set has a newer
		// stamp, using the same String comparison as the updates.
		AdBannersDto.AdBannerAndConfig banner = result.getFullAd();
		if(banner!= null){
			String lastModified = banner.getLastModified();
			String settingModified = SysSettei.getSysSettei(activity, 69);
			if(lastModified != null){
				if(StringUtils.isEmpty(settingModified) || lastModified.compareTo(settingModified) > 0){
					return CHECKED_UPDATABLE;
				}
			}
		}

		banner = result.getEdgeBanner();
		if(banner!= null){
			String lastModified = banner.getLastModified();
			String settingModified = SysSettei.getSysSettei(activity, 70);
			if(lastModified != null){
				if(StringUtils.isEmpty(settingModified) || lastModified.compareTo(settingModified) > 0){
					return CHECKED_UPDATABLE;
				}
			}
		}
        	return CHECKED_NOT_UPDATABLE;
	}
}
