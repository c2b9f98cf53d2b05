/*
 * Android UI helpers that show dialog fragments and build or launch Intents for mail, browsers,
 * the Play Store, file picking and PDF viewing. Each show method finds its fragment by a fixed
 * tag, dismisses it if present, and shows a new instance under the same tag, so a repeat call
 * replaces the open dialog. For PDFs, a file is copied into the shared files directory when
 * needed, mapped to a content URI through FileProvider, and wrapped in an ACTION_VIEW intent with
 * read permission. The show methods then start that intent and turn a null intent or a missing
 * viewer into an error dialog and a false result.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.PackageDto;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.CalendarDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.ICTextDlPWCheckDialogFragment;
import jp.co.prineza.myschedule.fragment.PosterVideoPWCheckDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.paidseminar.PaidSeminarPWCheckDialogFragment;

public class UiUtils {

    /**
     * Creates an {@link AlertDialogFragment} and shows it if activity is not null.
     */
    public static void showAlertDialog(FragmentActivity activity, int resId) {

        // Passes Integer.MAX_VALUE as the request id; the other overloads without a request id use
        // the same default.
        showAlertDialog(activity, resId, Integer.MAX_VALUE);
    }

    public static void showAlertDialog(FragmentActivity activity, String title,
            String message) {

        showAlertDialog(activity, title, message, Integer.MAX_VALUE);
    }

    /**
     * Creates an {@link AlertDialogFragment} and shows it if activity is not null.
     */
    public static void showAlertDialog(FragmentActivity activity, int resId, int requestId) {

        // A null activity makes this do nothing, so callers whose activity may already be gone
        // need no check of their own.
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "alert_dialog";
        // The lookup tag and the tag given to show() must stay equal; if they differed, the older
        // dialog would not be found and would stay open under the new one.
        AlertDialogFragment f = (AlertDialogFragment)manager.findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        AlertDialogFragment.newInstance(resId, requestId)
                .show(manager, "alert_dialog");
    }

    public static void showAlertDialog(FragmentActivity activity, String title,
            String message, int requestId) {
        // Same replace-then-show steps as the resource-id overload under the same "alert_dialog"
        // tag, so either overload replaces a dialog opened by the other.
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "alert_dialog";
        AlertDialogFragment f = (AlertDialogFragment)manager.findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        AlertDialogFragment.newInstance(title, message, requestId)
                .show(manager, "alert_dialog");
    }

    public static void showCalendarDialog(FragmentActivity activity, int requestId) {
        // Uses the "calendar_dialog" tag, which dismissCalendarDialog also needs to find the open
        // instance.
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "calendar_dialog";
        CalendarDialogFragment f =
                (CalendarDialogFragment)manager.findFragmentByTag(tag);

        if (f != null) {
            f.dismiss();
        }

        CalendarDialogFragment.newInstance(requestId).show(manager, "calendar_dialog");
    }

    public static void dismissCalendarDialog(FragmentActivity activity) {
        // Closes a dialog opened by showCalendarDialog; does nothing when none is found under the
        // tag.
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "calendar_dialog";
        CalendarDialogFragment f = (CalendarDialogFragment)manager.findFragmentByTag(tag);

        if (f != null) {
            f.dismiss();
        }
    }

    public static void showConfirmDialog(FragmentActivity activity, int resId) {

        showConfirmDialog(activity, resId, Integer.MAX_VALUE);
    }

    /**
     * Creates a {@link jp.co.prineza.myschedule.fragment.ConfirmDialogFragment} and shows it.
     */
    public static void showConfirmDialog(FragmentActivity activity, int resId, int requestId) {

        // Shares the "confirm_dialog" tag with the text overload below, so each replaces a dialog
        // opened by the other.
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "confirm_dialog";
        ConfirmDialogFragment f = (ConfirmDialogFragment)manager.findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        ConfirmDialogFragment.newInstance(resId, requestId)
                .show(manager, "confirm_dialog");
    }

    public static void showConfirmDialog(FragmentActivity activity, CharSequence title,
            CharSequence message, int requestId) {

        // This overload has no null check, so activity must be non-null; the button labels are the
        // yes and no-or-cancel strings after ResourceConverter.convertId.
        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "confirm_dialog";
        ConfirmDialogFragment f = (ConfirmDialogFragment)manager.findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        ConfirmDialogFragment.newInstance(title, message,
                ResourceConverter.convertId(R.string.ja_yes),
                ResourceConverter.convertId(R.string.ja_noOrCancel), requestId)
                .show(manager, "confirm_dialog");
    }

    public static void showConfirmForcefullyLogout(FragmentActivity activity, CharSequence groupName,
            int requestId) {

        // A null groupName is formatted as an empty string; the dialog is shown with a null title
        // and this message.
        CharSequence message = activity.getString(
                ResourceConverter.convertId(R.string.ja_doYouForcefullyLogout),
                groupName == null ? "" : groupName);

        showConfirmDialog(activity, null, message, requestId);
    }

    public static void showPosterVPWCheckDialog(FragmentActivity activity) {

        showPosterVPWCheckDialog(activity, Integer.MAX_VALUE);
    }

    /**
     * Creates the fragment for checking poster video password, and shows it.
     */
    public static void showPosterVPWCheckDialog(FragmentActivity activity, int requestId) {

        // Runs the replace-then-show steps under the tag "poster_video_pw_checker_dialog".
        if (activity == null) {
            return;
        }
        
        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "poster_video_pw_checker_dialog";
        PosterVideoPWCheckDialogFragment f = (PosterVideoPWCheckDialogFragment)manager.
                findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        PosterVideoPWCheckDialogFragment.newInstance(requestId)
                .show(manager, "poster_video_pw_checker_dialog");
    }

    public static void showICTextDlPWCheckDialog(FragmentActivity activity, int requestId) {

        // Same steps under "ic_text_dl_pw_checker_dialog"; there is no overload that supplies a
        // default request id.
        if (activity == null) {
            return;
        }
        
        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "ic_text_dl_pw_checker_dialog";
        ICTextDlPWCheckDialogFragment f = (ICTextDlPWCheckDialogFragment)manager.
                findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        ICTextDlPWCheckDialogFragment.newInstance(requestId)
                .show(manager, "ic_text_dl_pw_checker_dialog");
    }

    public static void showPaidSeminarPWCheckDialog(FragmentActivity activity, int requestId) {

        // Same steps under "paid_seminar_pw_checker_dialog".
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        final String tag = "paid_seminar_pw_checker_dialog";
        PaidSeminarPWCheckDialogFragment f =
                (PaidSeminarPWCheckDialogFragment)manager.findFragmentByTag(tag);
        if (f != null) {
            f.dismiss();
        }

        PaidSeminarPWCheckDialogFragment.newInstance(requestId)
                .show(manager, "paid_seminar_pw_checker_dialog");
    }

    public static Intent createMailAppIntent(String[] sentMailAddresses, String subject) {
        // Passes no text and no explicit component, so the system chooses among the mail handlers.
        return createMailAppIntent(sentMailAddresses, subject, null, null, null);
    }

    public static Intent createMailAppIntent(String[] sentMailAddresses, String subject,
            String text, String packageName, String className) {

        // ACTION_SENDTO with a bare "mailto:" URI limits handlers to apps that accept mailto
        // links; the recipients go in EXTRA_EMAIL, not in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        // Null or empty recipients, subject and text are left out instead of being stored as empty
        // extras.
        if (sentMailAddresses != null && sentMailAddresses.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, sentMailAddresses);
        }
        
        if (!StringUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // The component is fixed only when both package and class are given, such as from a
        // PackageDto returned by constructAppList; either one alone is ignored.
        if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(className)) {
            intent.setClassName(packageName, className);
        }

        return intent;
    }

    public static Intent createIntentHtmlPdfFileView(Context context, String filName) {
        // Builds a file URI for the name inside the HTML directory and sends it down the
        // copy-and-share path.
        Uri targetUri = Uri.fromFile(
                new File(MyResources.getHtmlPath(context), filName));

        return createIntentInternalPdfView(context, targetUri);
    }
    
    public static Intent createIntentImgPdfView(Context context, String filName) {
        // Same as createIntentHtmlPdfFileView, but looks up the name inside the image directory.
        Uri targetUri = Uri.fromFile(
                new File(MyResources.getImgPath(context), filName));

        return createIntentInternalPdfView(context, targetUri);
    }

    /**
     * Creates an {@link Intent} for opening PDF file,
     * which is downloaded in the application's package directory.
     */
    public static Intent createIntentInternalPdfView(Context context, Uri targetUri) {

        // A null URI gives null, which the show methods treat as a download error.
        if (targetUri == null) {
            return null;
        }

        File sharedFilesDirectory = MyResources.getSharedfilesPath(context);
                
        // The shared copy keeps only the source's last path segment, so ".../img/a.pdf" becomes
        // "a.pdf" inside the shared files directory.
        Uri.Builder builder = Uri.fromFile(sharedFilesDirectory).buildUpon();
        builder.appendPath(targetUri.getLastPathSegment());
        Uri sharedUri = builder.build();

        // file provider を使って共有可能なUriを作るので
        // 共有ディレクトリを一度空にする。
        FileUtils.clearDirectory(sharedFilesDirectory);

        try {
            // A failed copy returns null instead of an intent for a file that is not there.
            FileUtils.copyUriToUri(context, targetUri, sharedUri);
        } catch (IOException ex) {
            return null;
        }

        // sharedUri was built with Uri.fromFile, so it has the file scheme that
        // createIntentPdfView(Context, Uri) requires.
        return createIntentPdfView(context, sharedUri);

    }

    /**
     * PDFファイルを開くための {@link Intent} を作る. 
     */
    public static Intent createIntentPdfView(Context context, File file) {
        // Files that FileUtils.isPdf rejects give null before any URI is built.
        if (file == null || !FileUtils.isPdf(file)) {
            return null;
        }       

        // The authority must match the app's declared FileProvider; getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths, and that becomes null
        // here.
        final String authority = context.getPackageName() + ".fileprovider";

        try {
            Uri fileUri = FileProvider.getUriForFile(context, authority, file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/pdf");
            // Without this read grant, the viewer app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            return intent;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Creates an {@link Intent} for opening a URL.
     * @param url A URL
     * @return {@link Intent}
     */
    public static Intent createIntentBrowser(String url) {

        // Null or empty URLs give null; any other string is parsed as it is, with no scheme check.
        if (url == null || url.length() == 0) {
            return null;
        }

        Uri uri = Uri.parse(url);

        // URLが指すリソースに対するアクション。  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
        return intent;
    }

    /**
     * GooglePlayのアプリ情報ページを開くIntent
     */
    public static Intent createIntentGooglePlay(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The argument is parsed as the data URI, so it must be a full URI such as the one
        // showMyAppInGooglePlay builds; setPackage limits resolution to the Play Store app.
        intent.setData(Uri.parse(packageName));
        intent.setPackage("com.android.vending");

        return intent;
    }

    /**
     * アプリのGooglePlay上の情報を表示する。
     */
    public static boolean showMyAppInGooglePlay(Activity context, String packageName) {
        boolean res = false;
        String marketUri = "https://play.google.com/store/apps/details?id=" + packageName;
        Intent intent = UiUtils.createIntentGooglePlay(marketUri);
        // Any exception from startActivity, including when no app matches, gives false.
        try {
            context.startActivity(intent);
            res = true;
        }
        catch (Exception ex) {
            res = false;
        }

        return res;
    }

    /**
     * メール送信画面の画面リストを作る。
     */
    public static List<PackageDto> constructMailAppList(Context context) {
        // Empty recipients and subject leave only the mailto data, so the query lists every app
        // that handles mailto.
        return constructAppList(context, createMailAppIntent(new String[0], ""));
    }
    
    /**
     * 指定した Intent を処理できる画面の画面リストを作る。
     */
    public static List<PackageDto> constructAppList(Context context, Intent textMessageIntent) {
        PackageManager pm = context.getPackageManager();
        
        // Activities missing a label, package or class name are skipped; the package and class
        // names that are kept can be passed back to createMailAppIntent or
        // createTextMessageIntent.
        List<ResolveInfo> resInfoList = MyCompatUtils.
                queryIntentActivities(pm, textMessageIntent);
        
        List<PackageDto> appInfoList = new ArrayList<>();
        for (ResolveInfo info : resInfoList) {
            Drawable icon = info.loadIcon(pm);
            CharSequence label = info.loadLabel(pm);
            String packageName = info.activityInfo.packageName;
            String activityName = info.activityInfo.name;
            if (StringUtils.isEmpty(label)
                    || StringUtils.isEmpty(packageName)
                    || StringUtils.isEmpty(activityName)) {
                continue;
            }
            
            PackageDto appInfo = new PackageDto(icon, label, packageName, activityName);
            appInfoList.add(appInfo);
        }
        
        return appInfoList;
    }
    
    public static Intent createTextMessageIntent(Context context,
            String[] sentMailAddresses, String subject, String text, String mediaType,
            File file, String appPackageName,
            String className) {
        // ACTION_SEND carries no data URI, so the media type set below decides which apps can take
        // it.
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (sentMailAddresses != null && sentMailAddresses.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, sentMailAddresses);
        }
        
        if (!StringUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        
        if (!StringUtils.isEmpty(mediaType)) {
            intent.setType(mediaType);
        }

        // Uses the same FileProvider authority as the PDF intents; if the file cannot be mapped,
        // the intent is returned without EXTRA_STREAM or the read grant.
        if (file != null) {
            final String authority = context.getPackageName() + ".fileprovider";
            try {
                Uri uri = FileProvider.getUriForFile(context,
                        authority, file);

                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException ex) {
            }
        }

        if (!StringUtils.isEmpty(appPackageName) && !StringUtils.isEmpty(className)) {
            intent.setClassName(appPackageName, className);
        }

        return intent;
    }

    public static Intent createIntentPdfView(Context context, Uri pdfFileUri) {
        if (pdfFileUri == null) {
            return null;
        }

        final String scheme = pdfFileUri.getScheme();
        // Only file URIs are accepted; content and other schemes return null.
        if ("file".equals(scheme)) {
            String path = pdfFileUri.getPath();
            File file = new File(path);
            return createIntentPdfView(context, file);
        }
        
        return null;
    }
    
    /**
     * 写真から画像を選択するための {@link Intent} を生成する。
     */
    public static Intent createIntentGetPictures() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        
        return intent;
    }

    /**
     * ファイルを選択するための {@link Intent} を生成する。
     * @param acceptableMimeTypes 選択するファイルの種類( MIME type )を配列で指定。 * が指定された場合
     *		  すべてのファイルを選択可能とする。
     */
    public static Intent createIntentGetMimeTypeFile(String[] acceptableMimeTypes) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, acceptableMimeTypes);

        return intent;
    }

    /**
     * launches a PDF viewer for the given file
     */
    public static boolean showPdfFromConatainer(Activity context, File pdfFile) {
        // Returns true only when the viewer was started. A null intent (not a PDF, or not mappable
        // by FileProvider) shows the download error dialog, and a missing viewer shows the install
        // prompt; both use the co_ string ids directly.
        Intent intent = createIntentPdfView(context, pdfFile);
		if (intent != null) {
		    try {
		        // start intent
		        context.startActivity(intent);
		    } catch (android.content.ActivityNotFoundException ex) {
		        // 選択したアプリで開くためのアプリのインストール有無のメッセージ表示
		    	Common.showDialog(context,
		    			context.getString(R.string.co_confirmApplicationTitle),
		    			context.getString(R.string.co_noInstallPdfApplication));
		        return false;
		    }
		} else {
			// 資料取得時のエラーメッセージ表示
			showPdfDownErrContainer(context);
			return false;
		}
		return true;
	}
    
    /**
     * 資料取得時のエラーメッセージ表示(Containerアプリ用)
     */
    public static void showPdfDownErrContainer(Activity context) {
    	// Uses the co_ string ids as they are, without ResourceConverter.convertId, unlike the
    	// Event variant.
    	Common.showDialog(context,
    			context.getString(R.string.co_downloadingFileErrorTitle),
    			context.getString(R.string.co_downloadingFileErrorDetail));
    }
	
	/**
     * launches a PDF viewer for the given file
     */
	public static boolean showPdfFromEvent(Activity context, File pdfFile) {
        // Same flow as showPdfFromConatainer, but both messages use the converted resource ids.
        Intent intent = createIntentPdfView(context, pdfFile);
		if (intent != null) {
		    try {
		        // start intent
		        context.startActivity(intent);
		    } catch (android.content.ActivityNotFoundException ex) {
		        // 選択したアプリで開くためのアプリのインストール有無のメッセージ表示
		    	Common.showDialog(context,
				context.getString(ResourceConverter.convertId(R.string.ja_confirmApplicationTitle)),
				context.getString(ResourceConverter.convertId(R.string.ja_noInstallPdfApplication)));
		        return false;
		    }
		} else {
		    // 資料取得時のエラーメッセージ表示
			showPdfDownErrEvent(context);
			return false;
		}
		return true;
	}
	
	public static void showPdfFromEvent(Activity context, Uri uri) {
        // uri must be non-null; a scheme other than file returns without any dialog, and the
        // result of the file overload is discarded.
        String scheme = uri.getScheme();
        if (!"file".equals(scheme)) {
            return;
        }

        String path = uri.getPath();
        File file = new File(path);
        showPdfFromEvent(context, file);
	}
	
    /**
     * 資料取得時のエラーメッセージ表示(Event用)
     */
    public static void showPdfDownErrEvent(Activity context) {
    	// Shows the same dialog as showPdfDownErrContainer, but with the ids passed through
    	// ResourceConverter.convertId.
    	Common.showDialog(context,
    			context.getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle)),
    			context.getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorDetail)));
    }
	
	/**
	 * PDFファイルをアプリ内部で表示。ダウンロード時のエラー処理をアプリ内でする。
	 * @param fileName 表示するファイル名
	 */
	public static void showResHtmlPdfFromEvent(Activity context, String fileName) {
		// createIntentInternalPdfView first copies the file into the shared directory; when it
		// returns null, nothing is shown, unlike showPdfFromEvent, which shows the download error.
		Intent intent = createIntentHtmlPdfFileView(context, fileName);
		if (intent != null) {
		    try {
		        // PDF表示のインテントを実施
		        context.startActivity(intent);
		    } catch (android.content.ActivityNotFoundException ex) {
		        // 選択したアプリで開くためのアプリのインストール有無のメッセージ表示		        
		    	Common.showDialog(context,
    			context.getString(ResourceConverter.convertId(R.string.ja_confirmApplicationTitle)),
    			context.getString(ResourceConverter.convertId(R.string.ja_noInstallPdfApplication)));
		    }
		}
    }

	public static boolean startMailApp(Activity context, Uri mailUri) {
		// Returns true once the activity starts; if no app handles mailUri, the exception is
		// swallowed and false is returned.
		boolean res = false;

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(mailUri);
		try {
			context.startActivity(intent);
			res = true;
		} catch (ActivityNotFoundException ex) {
		}

		return res;
	}
}
