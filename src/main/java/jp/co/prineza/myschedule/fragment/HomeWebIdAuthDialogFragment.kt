/*
 * Shows a modal dialog whose WebView loads a login page, with the page's address built from stored
 * setting 57 plus the event code, device UUID and language. When a page load finishes on a URL
 * with the auth prefix, the text after the prefix is stored as the Web ID. If the "skip_password"
 * flag is set, Gakkai.setPassOKtoAll is called, and then setting 68 is set to 1 and the dialog
 * closes; the skip prefix does only the last step. Links marked micenavi-external=yes open in an
 * external browser instead. Load errors swap the WebView for an error text, and the back key or
 * close button also finish the host activity.
 */
package jp.co.prineza.myschedule.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import jp.co.prineza.micenavi.R
import jp.co.prineza.myschedule.dbaccess.Gakkai
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei
import jp.co.prineza.myschedule.dbaccess.SysSettei
import jp.co.prineza.myschedule.model.Common
import jp.co.prineza.myschedule.model.util.EventUtils
import jp.co.prineza.myschedule.model.util.MyCompatUtils
import jp.co.prineza.myschedule.model.util.ResourceConverter
import jp.co.prineza.myschedule.model.util.UiUtils

/**
 *
 * Web iD認証ダイアログ
 *
 */
class HomeWebIdAuthDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "home_web_id_auth_dialog"

        const val PATH_INITIAL_LOGIN = "initial-login"
        const val QUERY_KYE_EVENT_ID = "eventId"
        const val QUERY_KYE_UUID = "uuid"
        const val QUERY_KYE_LANG = "lang"

        const val AUTH_PATH = "app-authok://"

        const val SKIP_PATH = "app-skip:"
    }

    // ダイアログ生成
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(requireContext())

        // タイトル非表示
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        // 戻るボタン押下による終了処理
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // The key-down event returns false, so one back press closes everything once, on
                // release.
                if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    // Finishing the activity as well means the screen behind this dialog is left
                    // too.
                    activity?.finish()
                    return true
                }
                return false
            }
        })

        // ダイアログの中身を作成
        val dialogView =
            View.inflate(activity, R.layout.home_webid_auth_dialog_fragment_view, null)

        // WebView
        val webView = dialogView.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        MyCompatUtils.setContainerWebviewForceDark(webView, requireActivity())

        // エラー文
        val errorText = dialogView.findViewById<TextView>(R.id.erroeText)

        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Both overloads route through loadingUrl; false lets the WebView load the URL
                // itself.
                return url?.let { loadingUrl(it) } ?: false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                return request?.url?.toString()?.let { loadingUrl(it) } ?: false
            }

            override fun onPageFinished(view: WebView?, url: String?) {

                url ?: return

                // The custom-scheme URL is detected when its load reports finished, not when
                // navigation starts.
                if (url.startsWith(AUTH_PATH)) {
                    // 認証OK

                    val webIdUserId = url.removePrefix(AUTH_PATH)

                    // 設定テーブルに保存しておく
                    SysSettei.setSysSetteiWebId(requireContext(), webIdUserId)

                    // スキップフラグがONの場合は検索可能フラグをOKにする
                    if (SysGakkaiSettei.flagsContains(
                            requireContext(),
                            "skip_password"
                        )
                    ) {
                        Gakkai.setPassOKtoAll(requireContext())
                    }

                    // WebIDによる認証設定を有効に
                    webIdAuthTerminate()
                }

                // Not an else-if, but no URL can start with both prefixes, so at most one branch
                // runs.
                if (url.startsWith(SKIP_PATH)) {
                    // スキップ
                    webIdAuthTerminate()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {

                // The older overload passes the description straight through, and null becomes an
                // empty string.
                receiveError(description ?: "")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {

                // Failures of sub-resources such as images are ignored; a main-frame error or a
                // null request replaces the page with the error text.
                if (request?.isForMainFrame == false) return

                receiveError(error?.description?.toString() ?: "")
            }
        }

        // URL作成
        val url = createWebIdAuthURL()

        // Stays true only when createWebIdAuthURL returned null, i.e. setting 57 is missing.
        var requestUrlError = true

        url?.let {
            requestUrlError = false

            webView.loadUrl(it)
        }

        if (requestUrlError) {

            webView.visibility = View.GONE
            errorText.visibility = View.VISIBLE
            errorText.text =
                errorText.resources.getText(ResourceConverter.convertId(R.string.ja_requestUrlError))
        }

        // 閉じるボタン
        val closeButton = dialogView.findViewById<ImageView>(R.id.close)
        closeButton.setOnClickListener {
            dismiss()
            activity?.finish()
        }

        dialog.setContentView(dialogView)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start so the size is reapplied to the dialog window.
        setDialogLayoutSize()
    }

    private fun setDialogLayoutSize() {

        // 画面幅に対する割合と、幅に対する高さの比率
        val width =
            if (Common.isTablet(requireContext())) 0.6 else 0.9
        val height = 1.2

        val metrics = resources.displayMetrics
        val windowWidth = (metrics.widthPixels * width).toInt()
        // Height follows the dialog width, not the screen height: a 1080 px wide phone gives 972 ×
        // 1166 (972 × 1.2 = 1166.4, truncated).
        val windowHeight = ((metrics.widthPixels * width) * height).toInt()

        dialog?.window?.setLayout(windowWidth, windowHeight)
    }

    /**
     * Shared by the auth and skip paths, so both leave setting 68 at 1 before closing.
     */
    private fun webIdAuthTerminate() {

        // WebIDによる認証設定を有効に
        SysSettei.setSysSettei(requireContext(), 68, 1)

        // ダイアログを閉じる
        dismiss()
    }

    /**
     * Web認証フォームのURL取得
     */
    private fun createWebIdAuthURL(): String? {

        val context: Context = requireContext()

        // Without a base URL, null is returned and the dialog shows the request-URL error instead
        // of loading.
        val standardUrl = SysSettei.getSysSettei(context, 57) ?: return null

        // イベントコード取得
        val eventId = EventUtils.getChukanDBEventCode(context)

        // uuid取得
        val uuid = Common.getUUID(context)

        // 言語
        val lang =
            if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
                "ja"
            } else {
                "en"
            }

        val uri = Uri.parse(standardUrl).buildUpon()
            .appendPath(PATH_INITIAL_LOGIN)
            .appendQueryParameter(QUERY_KYE_EVENT_ID, eventId)
            .appendQueryParameter(QUERY_KYE_UUID, uuid)
            .appendQueryParameter(QUERY_KYE_LANG, lang)
            .build()

        return uri?.toString()
    }

    /**
     * URLをロードする
     *
     * @param url 読み込みURL
     */
    private fun loadingUrl(url: String): Boolean {

        // ブラウザ起動制御
        val uri = Uri.parse(url)

        try {
            // getQueryParameter throws for non-hierarchical URIs such as "mailto:x", and the catch
            // turns that into false.
            val extParam: String? = uri.getQueryParameter("micenavi-external")
            if ("yes" == extParam) {
                // ブラウザ起動
                val intent =
                    UiUtils.createIntentBrowser(url)
                intent?.let {
                    startActivity(intent)
                }
                // True stops the WebView from loading the URL.
                return true
            }
        } catch (ex: Exception) {
            // nop
        }

        return false
    }

    /**
     * WebIdForm Error
     */
    private fun receiveError(descriptionText: String) {

        // Views are looked up again from the dialog; if the dialog is already gone, nothing
        // happens.
        val webView = dialog?.findViewById<WebView>(R.id.webView) ?: return
        val errorText = dialog?.findViewById<TextView>(R.id.erroeText) ?: return

        webView.visibility = View.GONE
        errorText.visibility = View.VISIBLE
        errorText.text =
            if (Common.isConnected(requireContext())) {
                descriptionText
            } else {
                getString(ResourceConverter.convertId(R.string.ja_noConnectInternet))
            }
    }

}
