/*
 * Static helpers for reading text from app folders and assets, building file URLs for WebView
 * loading, copying byte streams between files, URIs and assets, and creating or clearing
 * app-private folders. The text readers end in readFromFileSBuf or readFromAssetSBuf, which both
 * pipe a Reader through transferChars into a StringWriter. The byte copiers share transferStream
 * and leave flushing and closing to the caller. The folder getters create their folder on demand
 * and return null when it cannot be made, so callers check for null before building child paths.
 * The class holds only constants, so no state is shared between calls.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;

public class FileUtils {

    public final static String ASSETS = "android_asset";
    /**
     * Returned by the String-typed helpers in place of null when input is blank or a read fails.
     */
    private final static String NONE = "";
    public final static String FILE_SCHEME_HEADER = "file://";
    /**
     * Same prefix that getAssetsImgUrl builds piece by piece, without the img segment, when
     * File.separator is '/'.
     */
    public final static String ASSETS_URL = "file:///android_asset";
    public final static String IMG_DIR = "img";
    public final static String HTML_DIR = "html";
    public final static String INFORMATION_FILE_NAME = "information.html";
    public final static String ONEPAS_MEMBER_DIR = "onepasmember";
    /**
     * Literal tokens that getReplacedAssetFile can swap when they are passed as keys of its
     * replacement map.
     */
    public final static String HTML_REPLACE_KYE_TITLE = "{TITLE}";
    public final static String HTML_REPLACE_KYE_URL = "{URL}";
    public final static String HTML_REPLACE_KYE_LANG = "{LANG}";

    public static String getAssetsImgUrl() {
        return FILE_SCHEME_HEADER + File.separator + ASSETS + File.separator + IMG_DIR;
    }

    public static String getAssetsHtmlPath() {
        return HTML_DIR;
    }

    public static String getAssetsFilePath(final CharSequence fileName) {
        // Gives a path relative to the asset root for AssetManager.open, not a URL: "a.html"
        // becomes "html/a.html".
        return getAssetsHtmlPath() + File.separator + fileName;
    }

    public static String getBaseUrlImg(final Context context) {
        // The trailing separator matters for a base URL, because without it relative names would
        // resolve against the parent folder.
        return FILE_SCHEME_HEADER + MyResources.getImgPath(context).toString() + File.separator;
    }

    // WebViewに読み込ませる事を前提とする文字列取得メソッド
    // 第2引数がnullの場合は空文字が返る
    public static String readFromHtmlDir(final Context context, final String fileName) {
        // Blank names return before any File is built. A failed read also comes back empty through
        // readFromFile, so callers cannot tell a missing file from an empty one.
        if (fileName == null || fileName.length() == 0) return NONE;
        final File file = new File(MyResources.getHtmlPath(context), fileName);
        return readFromFile(file);
    }

    // WebViewに読み込ませる事を前提とする文字列取得メソッド
    // 第2引数がnullの場合は空文字が返る
    public static String readFromImgDir(final Context context, final String fileName) {
        if (fileName == null || fileName.length() == 0) return NONE;
        final File file = new File(MyResources.getImgPath(context), fileName);
        return readFromFile(file);
    }

    // WebViewに読み込ませる事を前提とする文字列取得メソッド
    // 第2引数がnullの場合はnullが返る
    public static StringBuffer readFromHtmlDirSBuf(final Context context, final String fileName) {
        // Unlike the String variants, this returns null, both for a blank name and, through
        // readFromFileSBuf, for a failed read.
        if (fileName == null || fileName.length() == 0) return null;
        final File file = new File(MyResources.getHtmlPath(context), fileName);
        return readFromFileSBuf(file);
    }

    // WebViewに読み込ませる事を前提とする文字列取得メソッド
    // 第2引数がnullの場合はnullが返る
    public static StringBuffer readFromImgDirSBuf(final Context context, final String fileName) {
        if (fileName == null || fileName.length() == 0) return null;
        final File file = new File(MyResources.getImgPath(context), fileName);
        return readFromFileSBuf(file);
    }

    // WebViewに読み込ませる事を前提とする文字列取得メソッド
    public static String readFromFile(final File file) {
        if (file == null) return NONE;
        final StringBuffer stringBuffer = readFromFileSBuf(file);
        // Turns the null failure result into NONE, so the caller always receives a String.
        return stringBuffer != null ? stringBuffer.toString() : NONE;
    }

    /**
     * fileから文字列を読み取る。
     * プログラム内部で処理を行う場合はこちらを使用し、WebViewに文字列を
     * 渡す場合、readFromFile(File)を使用する。
     * @param file
     * @return
     */
    public static StringBuffer readFromFileSBuf(final File file) {
        if (file == null) return null;
        Reader reader = null;
        try {
            // InputStreamReader without a charset decodes with the platform default charset, which
            // is UTF-8 on Android.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            final StringWriter stringWriter = new StringWriter();
            transferChars(reader, stringWriter);
            // getBuffer hands back the StringWriter's own buffer, so the whole file content is
            // returned without another copy.
            return stringWriter.getBuffer();
        } catch (final IOException e) {
            // Any IOException, including FileNotFoundException for an absent file, becomes null
            // instead of propagating.
            return null;
        } finally {
            // The close runs on both paths. Its errors are swallowed so they cannot replace the
            // value already chosen for return.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    public static void writeLogToLogDir(final Context context, String logStr, final String fileName) {
        // Logs go under filesDir/logTemp. mkdirs returns false when the folder already exists, so
        // isDirectory is checked next, and the method quits only when the folder truly cannot be
        // made.
        final File dir = new File(context.getFilesDir(), "logTemp");
        if (!dir.mkdirs() && !dir.isDirectory()) return;
        // A blank log is replaced by a fixed message, so the written file still has content.
        if (StringUtils.isEmpty(logStr)) {
            logStr = "No string data in Arguments";
        }
        OutputStream out = null;
        try {
            // FileOutputStream opens without append, so each call replaces an earlier log of the
            // same name. getBytes encodes with the default charset.
            out = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName)));
            out.write(logStr.getBytes());
            out.flush();
        } catch (final IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    /**
     * readとwriteするstreamから文字列を移し替えるメソッド
     *
     * @param in
     * @param out
     * @throws IOException
     */
    public static void transferChars(final Reader in, final Writer out) throws IOException {
        // Null streams are reported as IOException, so callers handle them together with read and
        // write errors.
        if (in == null || out == null) {
            throw new IOException();
        }

        final int bufferSize = 512;
        final char[] buffer = new char[bufferSize];
        int length;
        // Copies in 512-char chunks until read returns -1. A 1200-char source goes across as 512,
        // 512 and 176. Neither stream is flushed or closed here, because the caller owns both.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    public static boolean isPdf(final String filePath) {
        // Only all-lower or all-upper extensions match: "a.pdf" and "a.PDF" give true, while
        // "a.Pdf" gives false.
        return filePath != null && filePath.length() != 0 &&
                (filePath.endsWith(".pdf") || filePath.endsWith(".PDF"));
    }

    public static boolean isPdf(final File file) {
        if (file == null) return false;
        return isPdf(file.getPath());
    }

    public static boolean isImageFile(final String filePath) {
        final String[] ROTATABLE_EXTENSION = new String[]{"jpeg", "jpg", "jpe", "png", "gif"};

        if (filePath == null || filePath.length() == 0) return false;

        // Lowercasing makes the match case-insensitive, so "IMG.JPG" yields "jpg" and is accepted.
        final String extension = getExtension(filePath).toLowerCase();
        // Names with no dot, or ending in a dot, give an empty extension and are rejected here.
        if (extension.length() == 0) return false;

        for (int i = 0; i < ROTATABLE_EXTENSION.length; i++) {
            if (extension.equals(ROTATABLE_EXTENSION[i])) return true;
        }
        return false;
    }

    public static boolean isImageHeader(final File file) {
        // Judges by content rather than by name. It reads the leading bytes and leaves the
        // signature test to MyResources.hasImageHeader. An unreadable file gives null and so
        // false.
        final byte[] header = readSmallByteFromFile(file);
        return header != null && MyResources.hasImageHeader(header);
    }

    public static String getExtension(final String uriString) {
        if (uriString == null || uriString.length() == 0) return NONE;
        // Splits at the last dot, so "a.b.txt" gives "txt" and "archive" gives "". For "name." the
        // substring starts at the string's length and yields "".
        final int lastIndex = uriString.lastIndexOf('.');
        if (lastIndex == -1) return NONE; // .がない

        final int next = lastIndex + 1;
        try {
            return uriString.substring(next);
        } catch (final IndexOutOfBoundsException e) {
            return NONE; // .が最後
        }
    }

    public static File outputSharedfilesDir(final Context context, final String fileName, final byte[] fileBytes) {
        final String MEMO_FILE_PREFIX = getMemoFilePrefix(context);
        // Only names carrying the prefix built from the app name are written. A null name, a
        // foreign name or null bytes make the method return null before anything is deleted.
        if (fileName == null || !fileName.startsWith(MEMO_FILE_PREFIX) || fileBytes == null) return null;
        File targetFile = null;
        OutputStream out = null;
        try {
            final File sharedfilesPath = MyResources.getSharedfilesPath(context);
            if (sharedfilesPath != null) {
                // sharedfiles前除去
                for (File file : sharedfilesPath.listFiles()) {
                    if (file.getName().startsWith(MEMO_FILE_PREFIX)) {
                        file.delete();
                    }
                }

                targetFile = new File(sharedfilesPath, fileName);
                // The deletions come before this write, so if writing fails no prefixed file is
                // left in the folder.
                out = new BufferedOutputStream(new FileOutputStream(targetFile));
                out.write(fileBytes);
                out.flush();
            }
        } catch (final IOException e) {
            targetFile = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Also null when getSharedfilesPath gives null, since targetFile is only set inside that
        // branch.
        return targetFile;
    }

    public final static File getExternalWorkDir2(final Context context) throws IOException {
        // An unmounted external storage is reported as IOException, so no path to an unusable
        // volume is returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException();
        }
        // The folder name comes from Common.extractMatchString with a pattern that matches the
        // final run of letters and digits, such as "app" in "com.example.app".
        final File mainDir = new File(context.getExternalFilesDir(null), Common.extractMatchString("([a-zA-Z0-9]+)$", context.getPackageName()));

        if (mainDir.mkdirs() || mainDir.isDirectory()) {
            return mainDir;
        } else {
            throw new IOException();
        }
    }

    public static String getMemoFilePrefix(final Context context) {
        // The app name followed by an underscore, for example "Foo" gives "Foo_".
        // outputSharedfilesDir uses it both to accept a name and to choose which old files to
        // delete.
        return context.getString(R.string.app_name) + "_";
    }

    /**
     * streamから入力したバイト列を直接移し替えるメソッド
     *
     * @param in
     * @param out
     * @throws IOException
     */
    public final static void transferStream(final InputStream in, final OutputStream out) throws IOException {
        if (in == null || out == null) {
            throw new IOException();
        }
        // Byte copy in 1024-byte chunks until end of stream. Like transferChars it neither flushes
        // nor closes, so copyUriToUri and copyAssetsFileToFile flush after it returns.
        final byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    public final static void deleteFile(final File file) {
        // An absent file is not an error, and the result of delete is ignored.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 指定時刻よりも前にファイルの作成・変更された場合は削除する
     *
     * @param dir
     * @throws IOException
     */
    public final static void deleteFilesBeforeCurrent(final File dir, final int minute) throws IOException {
        // A null folder or a negative age is ignored. Common.isTimeMinutesBeforeCurrent judges
        // each entry by lastModified. Subfolders are also passed to File.delete, which removes
        // them only when they are empty.
        if (dir == null || minute < 0) return;
        for (File file : dir.listFiles()) {
            if (Common.isTimeMinutesBeforeCurrent(file.lastModified(), minute)) {
                file.delete();
            }
        }
    }

    public final static boolean existsInOnePasMemberDir(final Context context, final String fileName) throws IOException {
        if (!StringUtils.isEmpty(fileName)) {
            // getOnePasDir creates the onepasmember folder if it is absent, so even this existence
            // check can create it.
            final File baseDir = getOnePasDir(context);
            if (baseDir != null) {
                return new File(baseDir, fileName).exists();
            }
        }
        return false;
    }

    public final static void deleteFileInOnePasMemberDir(final Context context, final String fileName) throws IOException {
        if (!StringUtils.isEmpty(fileName)) {
            final File baseDir = getOnePasDir(context);
            // Returns silently when the folder cannot be made, because there is nothing to delete.
            if (baseDir == null) {
                return;
            }

            final File file = new File(baseDir, fileName);
            deleteFile(file);
        }
    }

    public final static File getNoOverlapedFile(final File targetFile, final int MAX_NUMBER) {
        // Null passes through, and a path that does not exist yet is returned unchanged. Numbering
        // starts only for a taken name.
        if (targetFile == null) return targetFile;
        if (targetFile != null && !targetFile.exists()) return targetFile;
        // A taken name with no allowed attempts gives null.
        if (MAX_NUMBER <= 0) return null;
        final String parent = targetFile.getParent();
        final String name = targetFile.getName();
        final String nameWithoutExt = getNameWithoutExt(name);
        final String ext = getExtension(name);
        final StringBuilder fileNameBuilder = new StringBuilder();
        for (int i = 1; i <= MAX_NUMBER; i++) {
            File outputFile = null;
            // Clearing the builder each round keeps earlier attempts from piling up in the name.
            fileNameBuilder.delete(0, fileNameBuilder.length());
            // Builds name(i).ext, and adds the dot only when an extension exists. If "a.txt" and
            // "a(1).txt" exist, the result is "a(2).txt", and "README" becomes "README(1)". When
            // all MAX_NUMBER candidates exist, the loop ends and null is returned.
            fileNameBuilder.append(nameWithoutExt).append('(').append(i).append(')').append(ext.length() != 0 ? "." + ext : NONE);
            outputFile = new File(parent, fileNameBuilder.toString());
            if (!outputFile.exists()) return outputFile;
        }
        return null;
    }

    /**
     * ファイル名から拡張子を除いたファイル名を返す。
     * @param fileName ファイル名
     * @return 拡張子を除いたファイル名
     */
    public final static String getNameWithoutExt(final String fileName) {
        // Null or empty input is returned unchanged.
        if (StringUtils.isEmpty(fileName)) {
            return fileName;
        }
        // Cuts at the last dot, so "a.b.c" gives "a.b", and ".hidden" gives an empty string
        // because the dot is at index 0.
        final int index = fileName.lastIndexOf('.');
        if (index != -1) {
            return fileName.substring(0, index);
        }
        return fileName;
    }

    /**
     * inUriの内容をoutUriへコピーする
     * @param context
     * @param inUri
     * @param outUri
     * @throws IOException
     */
    public final static void copyUriToUri(final Context context, final Uri inUri, final Uri outUri) throws IOException {
        if (inUri == null || outUri == null) throw new IOException("uri is null.");
        // Both URIs must use the content or file scheme, and any other scheme fails before a
        // stream is opened.
        if (!"content".equals(inUri.getScheme()) && !"file".equals(inUri.getScheme()))
            throw new IOException("inUri scheme is not supported.");
        if (!"content".equals(outUri.getScheme()) && !"file".equals(outUri.getScheme()))
            throw new IOException("outUri scheme is not supported.");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(context.getContentResolver().openInputStream(inUri));
            out = new BufferedOutputStream(context.getContentResolver().openOutputStream(outUri));
            // Read or write errors propagate to the caller after the finally block closes both
            // streams.
            transferStream(in, out);
            // とりこぼし回避のためにflush
            out.flush();
        } finally {
            // close時に処理を終わらせる
            if (out != null) {
                try {
                    // Close errors are swallowed for both streams, so only failures from opening
                    // or copying reach the caller.
                    out.close();
                } catch (Exception e){
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e){
                }
            }
        }
    }

    /**
     * sharedfilesディレクトリ配下で、URIのファイル名と重複しないファイルを返す。
     * 事前に指定ディレクトリ配下の古いファイルをクリーンアップする。
     * @param context
     * @param uri URIファイルのUri
     * @return URIファイル
     * @throws IOException ファイル取得時にエラーが発生
     */
    public final static File getFileFromUriInSharedFilesCleaned(final Context context, final Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        final File SHARED_FILES_DIR = MyResources.getSharedfilesPath(context);
        // Entries older than three minutes, as judged by Common.isTimeMinutesBeforeCurrent, are
        // purged before a name is chosen. A null sharedfiles path skips the purge and makes
        // getFileFromUri return null.
        deleteFilesBeforeCurrent(SHARED_FILES_DIR, 3);
        return getFileFromUri(uri, SHARED_FILES_DIR);
    }

    /**
     * 指定のディレクトリ配下で、URIのファイル名と重複しないファイルを返す。
     * @param uri URIファイルのUri
     * @return URIファイル
     */
    public final static File getFileFromUri(final Uri uri, final File dir) {
        if (uri == null || dir == null) return null;
        final String fileName = uri.getLastPathSegment();
        // The last path segment becomes the base name, with up to 10 numbered alternatives. The
        // File is only chosen, not created, and is null when all names are taken.
        return FileUtils.getNoOverlapedFile(new File(dir, fileName), 10);
    }

    /**
     * URIをもとにファイルを削除する。
     * ファイルはuriが'file', 'content'schemeの場合、削除される。
     *
     * @param context
     * @param uri     削除するuri
     */
    public final static void deleteUri(final Context context, final Uri uri) {
        if (uri == null) return;
        if ("content".equals(uri.getScheme())) {
            try {
                // Content URIs are removed through DocumentsContract. A FileNotFoundException is
                // ignored, so an absent document is not reported.
                DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            } catch (FileNotFoundException e) {
            }
        } else if ("file".equals(uri.getScheme())) {
            // File URIs are deleted by path. URIs with any other scheme are left alone.
            FileUtils.deleteFile(new File(uri.getPath()));
        }
    }

    public static StringBuffer readFromAssetSBuf(final Context context, final String relativePath) throws IOException {
        if (StringUtils.isEmpty(relativePath)) {
            // A blank path throws NullPointerException rather than the declared IOException.
            throw new NullPointerException("relativePath is empty.");
        }
        Reader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(relativePath)));
            final StringWriter stringWriter = new StringWriter();
            transferChars(reader, stringWriter);
            return stringWriter.getBuffer();
        } catch (final Exception e) {
            // Any failure while opening or reading, including a missing asset, returns null.
            return null;
        } finally {
            if (reader != null) {
                // Unlike readFromFileSBuf, an error while closing here propagates as the declared
                // IOException.
                reader.close();
            }
        }
    }

    /**
     * 各アプリのfileディレクトリ配下にアセット内のファイルをコピーする
     * @param context
     * @param targetInAssetsName アセットのファイル名
     * @param destinationFile コピー先のファイル
     * @throws Exception
     */
    public final static void copyAssetsFileToFile(final Context context, final String targetInAssetsName, final File destinationFile) throws Exception {
        // Missing arguments end the call silently, without an exception and without a copy.
        if (context == null || StringUtils.isEmpty(targetInAssetsName) || destinationFile == null) {
            return;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // ACCESS_STREAMING opens the asset for a single sequential read, which is all
            // transferStream needs.
            inputStream = new BufferedInputStream(context.getAssets().open(targetInAssetsName, AssetManager.ACCESS_STREAMING));
            // The destination is opened without append, so an existing file is overwritten.
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            FileUtils.transferStream(inputStream, outputStream);
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

   public static String getReplacedAssetFile(final Context context, final String path, final Map<String, String> replaceInstructionMap) {
       final StringBuffer original;
       try {
          // The path is relative to the html asset folder, so "info.html" reads "html/info.html".
          // Read failures come back as null from readFromAssetSBuf rather than as an exception.
          original = FileUtils.readFromAssetSBuf(context, FileUtils.getAssetsFilePath(path));
       } catch (final IOException e) {
           return null; // ファイル読み込みerror
       }
       if (original == null) return null; // 対象のアセットファイルデータなし
       String result = String.valueOf(original);
       // Each entry replaces every literal occurrence of its key, with no regex, in map iteration
       // order, and later entries see earlier results. For example {"{TITLE}"→"Home"} turns
       // "<title>{TITLE}</title>" into "<title>Home</title>".
       for (final Map.Entry<String, String> ins : replaceInstructionMap.entrySet()) {
           result = result.replace(ins.getKey(), ins.getValue());
       }
       return result;
   }

    /**
     * Uriのファイル名を取得する。
     * @param context
     * @return
     */
    public static String getFileName(final Context context, final Uri uri) {
        String fileName = "";

        // Content URIs are resolved by querying DISPLAY_NAME, and only the first row is read.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] proj = {MediaStore.MediaColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    final String displayName = cursor.getString(columnIndex);
                    // A missing display name leaves the result as the empty string.
                    if (displayName != null) {
                        fileName = displayName;
                    }
                }
            } catch (Exception e) {
                // 例外発生時は空文字を返す
                return fileName;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // File URIs use the last path segment. Other schemes fall through and return the empty
            // string.
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

    public final static File getEventCodeDir(final Context context, final String eventCode) throws IOException {
        if (StringUtils.isEmpty(eventCode)) {
            return null;
        }

        // Each event code gets its own folder directly under filesDir. A blank code, or a folder
        // that cannot be made, gives null.
        final File eventCodeDir = new File(context.getFilesDir(), eventCode);
        return eventCodeDir.mkdirs() || eventCodeDir.isDirectory() ? eventCodeDir : null;
    }

    public final static File getTmpDir(final Context context) throws IOException {
        final File tmpDir = new File(context.getFilesDir(), "tmp");
        return tmpDir.mkdirs() || tmpDir.isDirectory() ? tmpDir : null;
    }

    public final static File getDatabaseDir(final Context context) throws IOException {
        // The folder is a sibling of the files folder, because it is built from the parent of
        // getFilesDir.
        final File databaseDir = new File(context.getFilesDir().getParent(), "databases");
        return databaseDir.mkdirs() || databaseDir.isDirectory() ? databaseDir : null;
    }

    public final static File getOnePasDir(final Context context) throws IOException {
        final File onePasDir = new File(context.getFilesDir(), ONEPAS_MEMBER_DIR);
        return onePasDir.mkdirs() || onePasDir.isDirectory() ? onePasDir : null;
    }

    public final static StringBuffer readFromOnePasMemberDirSBuf(final Context context, final String fileName) throws IOException {
        if (StringUtils.isEmpty(fileName)) return null;
        // Reads the named file inside onepasmember, and read failures come back as null from
        // readFromFileSBuf.
        return readFromFileSBuf(new File(getOnePasDir(context), fileName));
    }

    public final static String buildOnePasMemberBaseSceme(final Context context) {
        try {
            final File onePasDir = FileUtils.getOnePasDir(context);
            if (onePasDir == null) return NONE;
            return FileUtils.FILE_SCHEME_HEADER + onePasDir.getPath() + File.separator;
        } catch (final IOException e) {
            return NONE;
        }
    }

    public static void clearDirectory(final File dir) {
        // Empties the folder but keeps the folder itself.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            final File[] list = dir.listFiles();
            for (final File f : list) {
                delete(f);
            }
        }
    }

    public static void delete(final File file) {
        if(file != null && file.exists()) {
            if(file.isFile()) {
                file.delete();
            } else if(file.isDirectory()) {
                // Children are removed first, depth-first, because File.delete fails on a folder
                // that still has entries.
                final File[] list = file.listFiles();
                for(final File f : list) {
                    delete(f);
                }
                file.delete();
            }
        }
    }

    public static void unzip(final File file) throws Exception {
        Objects.requireNonNull(file, "unzip(File) file is null.");
        // Extracts next to the archive, into its parent folder.
        unzip(file, new File(file.getParent()));
    }

    public static void unzip(final File file, final File outputDirectory) throws Exception {
        if (file == null || outputDirectory == null) {
            throw new NullPointerException("unzip(File, File) file or outDir is null.");
        }
        // try-with-resources closes the ZipFile after every entry has been handled, or when an
        // exception escapes.
        try (final ZipFile zipFile = new ZipFile(file)) {
        final Enumeration<? extends ZipEntry> entries = zipFile.entries();

        ZipEntry zipEntry;
        // Canonical paths resolve ".." and links, so the prefix test compares where each entry
        // really lands.
        final String baseDstPath = outputDirectory.getCanonicalPath();
        while (entries.hasMoreElements()) {
            // zipファイルからエントリーを一つ取り出す
            zipEntry = entries.nextElement();

            // zipEntryのパスを取得し、出力先のパスとあわせる
            final File outputFile = new File(outputDirectory, zipEntry.getName());
            final String outputPath = outputFile.getCanonicalPath();
            // An entry such as "../x" resolves outside the output folder and stops the whole
            // extraction with SecurityException. Entries written before it remain on disk.
            if(!outputPath.startsWith(baseDstPath)) {
                throw new SecurityException("Invalid zip file.");
            }

            if (zipEntry.isDirectory()) {
                outputFile.mkdirs();
            } else {
                InputStream is = null;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    is = zipFile.getInputStream(zipEntry);
                    bis = new BufferedInputStream(is);
                    // Archives may list files without their folder entries, so parent folders are
                    // created on demand.
                    if (!outputFile.getParentFile().exists()) {     // 親fileのdirectoryがない場合生成する
                        outputFile.getParentFile().mkdirs();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(outputFile));
                    final byte[] buf = new byte[128];
                    int readLen = 0;
                    // バッファリングしたInputStreamからデータを読み取ってファイルに書き出す
                    while ((readLen = bis.read(buf, 0, 128)) > 0) {
                        bos.write(buf, 0, readLen);
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                }
            }
        }
        }
    }

    public static void outputCompressImgToFile(final Bitmap bmp, final Bitmap.CompressFormat format, final int quality, final File file) throws IOException {
        // Missing arguments throw IOException. quality is passed straight to Bitmap.compress.
        if (bmp == null || format == null || file == null) throw new IOException();
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // compress reports failure by returning false, and that is turned into IOException so
            // callers see a single error path.
            if (!bmp.compress(format, quality, out)) throw new IOException();
            out.flush();
        } finally {
            if (out != null) {
                try{
                    out.close();
                } catch (final Exception ignored) {}
            }
        }
    }

    public static String getTempPhotoFileName() {
        // Uses local time down to the second, so two calls within the same second give the same
        // name.
        final String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "MICEnavi_" + date + ".jpg";
    }

    public static byte[] readSmallByteFromFile(final File file) {
        // try-with-resources closes the stream. Any failure, including a null or missing file,
        // returns null.
        try (final FileInputStream fis = new FileInputStream(file)) {
            final byte[] buff = new byte[10];
            // ヘッダ判定用に先頭10バイトを読み込む
            fis.read(buff);
            return buff;
        } catch (final Exception ignored) {}
        return null;
    }
}
