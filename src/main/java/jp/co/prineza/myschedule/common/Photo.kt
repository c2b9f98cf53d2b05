/*
 * Prepares image input for the app: it creates an empty, timestamp-named JPEG in the app's
 * external Pictures directory with a camera intent that writes into it, copies a picked content or
 * file URI into that directory, and builds a chooser offering gallery, image-or-PDF document and
 * optionally camera sources. Each path that writes into Pictures first calls
 * FileUtils.clearDirectory, which the doc comments describe as deleting past images.
 * showFooterOfGetPicturePdf returns the chooser together with the pre-created camera file, which
 * the caller keeps because a camera capture is written to the EXTRA_OUTPUT location rather than
 * returned in the result intent.
 */
package jp.co.prineza.myschedule.common

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.prineza.micenavi.R
import jp.co.prineza.myschedule.dto.Tuple2
import jp.co.prineza.myschedule.model.util.FileUtils
import jp.co.prineza.myschedule.model.util.UiUtils

class Photo {
  /**
   * 外部ディレクトリのPicturesに写真（fileName）を格納したファイルを作成する
   * 過去の画像ファイルは全て削除される
   * @param context コンテキスト
   * @param fileName ファイル名
   * @return File 作成したファイル、失敗時はnull
   */
  @Throws(IOException::class)
  fun createFileInExternalDir(context: Context, fileName: String?): File? {
    if (fileName.isNullOrEmpty())
      return null
    // ストレージがアクセス可能かチェック
    val state = Environment.getExternalStorageState()
    if (Environment.MEDIA_MOUNTED != state) {
      return null
    }
    // ディレクトリがなければ作成
    val picturesDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    // A false from mkdirs counts as failure only if the directory still does not exist afterwards.
    FileUtils.clearDirectory(picturesDirectory)
    if (picturesDirectory == null || (!picturesDirectory.mkdirs() && !picturesDirectory.isDirectory)) {
      return null
    }
    // ファイルがなければ作成
    val picture = File(picturesDirectory, fileName)
    // createNewFile returns false when the name already exists, and that case yields null rather
    // than reusing the file.
    if (picture.createNewFile()) {
      return picture
    }
    return null
  }

  /**
   * カメラアプリのインテントを得る
   * @param photoFile 画像ファイル
   * @return Intent 作成成功時
   * @return null photoFileがnullの場合
   */
  fun createCameraIntent(context: Context, photoFile: File?): Intent? {
    if (photoFile == null) {
      return null
    }
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    // write image into photoFile
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      val photoURI = FileProvider.getUriForFile(
        context,
        context.packageName + fileProviderSuffix,
        photoFile
      )
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
      // Lets the camera app write to the content URI; without it the capture cannot be stored in
      // photoFile.
      takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    } else {
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
    }
    return takePictureIntent
  }

  /**
   * 写真ファイル作成のためのパスを作成する
   * 過去の画像ファイルは全て削除される
   * @return File 成功時ファイル
   * @return null 失敗時
   */
  fun createPhotoFilePath(context: Context): File? {
    return try {
      createFileInExternalDir(context, photoFileName())
    } catch (ex: IOException) {
      null
    }
  }

  /**
   * 写真ファイル名を返す
   * @return String ファイル名
   */
  private fun photoFileName(): String {
    // Second-resolution timestamp in the default locale, giving names of the form
    // MICEnavi_yyyyMMdd_HHmmss.jpg.
    val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
    val filename: String = sdf.format(Date()) // ファイル名
    return photoCommonFilename + filename + photoFileExtension
  }

  companion object {
    private const val photoCommonFilename: String = "MICEnavi_"
    private const val photoFileExtension: String =
      ".jpg"
    private const val fileProviderSuffix = ".fileprovider"

    /**
     * 選択されたコンテンツを外部ディレクトリに格納する
     * 過去の画像ファイルは全て削除される
     * @return String 結果 ０：正常、－１：写真の追加失敗、－２：外部ストレージへのアクセス失敗
     * @return File 成功時ファイル,失敗時のみメッセージ付き
     */
    @JvmStatic
    fun getContentToExternalPicture(context: Context, contentUri: Uri): Tuple2<Int?, File?> {
      val state = Environment.getExternalStorageState()
      if (Environment.MEDIA_MOUNTED != state) {
        // 外部ストレージへのアクセスが無効
        return Tuple2.of(-2, null)
      }
      var fileName: String? = ""
      // Only content and file schemes are accepted; any other scheme returns -1 before any
      // directory is cleared or file written.
      when (contentUri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
          fileName = FileUtils.getFileName(context, contentUri)
        }
        ContentResolver.SCHEME_FILE -> {
          fileName = FileUtils.getFileName(context, contentUri)
        }
        else -> {
          return Tuple2.of(-1, null)
        }
      }
      // Keeps only the last path segment so the copy lands directly in Pictures; an empty name, .
      // or .. falls back to a generated timestamp name.
      fileName = fileName?.let { File(it).name }
      if (fileName.isNullOrEmpty() || fileName == "." || fileName == "..") {
        val photo = Photo()
        fileName = photo.photoFileName()
      }

      return try {
        val picturesDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Clearing happens before the copy, so a copy that fails still leaves earlier images
        // removed.
        FileUtils.clearDirectory(picturesDirectory)
        val editedFile = File(picturesDirectory, fileName)
        FileUtils.copyUriToUri(context, contentUri, Uri.fromFile(editedFile))

        Tuple2.of(0, editedFile)
      } catch (e: IOException) {
        // A copy failure reports -2, the same code used for unmounted storage.
        Tuple2.of(-2, null)
      }
    }

    /**
     * 写真/ファイルの読み込みフッターを表示する
     * @param isPermitCamera カメラの起動許可
     * @return Tuple2<Intent, File?>
     */
    @JvmStatic
    fun showFooterOfGetPicturePdf(context: Context, isPermitCamera: Boolean): Tuple2<Intent?, File?> {
      val pdfIntent: Intent = UiUtils.createIntentGetMimeTypeFile(arrayOf("image/*", "application/pdf"))

      //ギャラリーのPickerのIntent
      val galleryIntent = Intent()
      galleryIntent.action = Intent.ACTION_PICK
      // IntentのtypeはImage系で登録
      galleryIntent.type = "image/*"

      //カメラのIntent
      var photoFile: File? = null
      val pickerIntent = Intent.createChooser(galleryIntent, context.getString(R.string.co_selectFile))

      var initialIntent = arrayOf(pdfIntent)
      // When the camera is not permitted, or no file or intent could be made, only the document
      // intent is offered and the returned file is null.
      if (isPermitCamera) {
        val mPhoto = Photo()
        photoFile = mPhoto.createPhotoFilePath(context)

        val cameraIntent = mPhoto.createCameraIntent(context, photoFile)
        if (cameraIntent != null) {
          initialIntent = arrayOf<Intent>(cameraIntent, pdfIntent)
        }
      }
      // Show package chooser dialog.
      pickerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntent)
      return Tuple2.of(pickerIntent, photoFile)
    }
  }
}
