/*
 * Sends a list of note texts as JSON to a fixed PDF endpoint and saves the response as a file
 * through HttpUtils, reporting success as OK or ERROR together with a detail string.
 * buildPdfAndDownload validates its input, serializes with buildSendText and maps the HTTP result.
 * The two dialog helpers show the matching failure alerts only when asked to.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFBuildUtils {
    /**
     * Codes placed in the first slot of the returned tuple; HttpUtils codes are mapped onto these.
     */
    public static final int ERROR = -1;
    public static final int OK = 0;


    private static final String ENDPOINT = "https://pdf-proxy.example/notes-pdf";
    private static final String NOTES = "notes";
    private static final String TEXT = "text";

    /**
     * The second slot holds an argument or serialization error text, or else HttpUtils' second
     * value passed through unchanged. A list made only of empty strings still passes validation
     * and sends an empty notes array.
     */
    public static Tuple2<Integer, String> buildPdfAndDownload(Context context, List<String> data, String outputFileName, TransferStreamInterface trstream) {
        if(data == null || data.isEmpty() || StringUtils.isEmpty(outputFileName)) {
            return Tuple2.of(ERROR, "Arguments Error.");
        }

        String json = buildSendText(data);
        if(StringUtils.isEmpty(json)) {
            return Tuple2.of(ERROR, "Send params Error.");
        }

        Tuple2<Integer, String> httpResponse = HttpUtils.getToFileInSharedFiles(context,
                ENDPOINT,
                json,
                outputFileName,
                trstream);
        // Any HttpUtils code other than HttpUtils.OK becomes ERROR.
        return Tuple2.of(httpResponse.first.intValue() == HttpUtils.OK ? OK : ERROR, httpResponse.second);
    }

    private static String buildSendText(List<String> data) {
        if(data == null || data.isEmpty()) {
            return null;
        }

        try {
            JSONArray jsArray = new JSONArray();
            // Empty entries are skipped, so ["a", "", "b"] produces
            // {"notes":[{"text":"a"},{"text":"b"}]}.
            for(String memo : data) {
                if(StringUtils.isEmpty(memo)) {
                    continue;
                }
                JSONObject jsObject = new JSONObject();
                jsObject.put(TEXT, memo);
                jsArray.put(jsObject);
            }

            JSONObject retObject = new JSONObject();
            retObject.put(NOTES, jsArray);
            return retObject.toString();
        } catch (JSONException e) {
            // A JSON failure yields null, which buildPdfAndDownload reports as "Send params
            // Error."
            return null;
        }
    }

    /**
     * showAlertDialog lets a caller suppress the alert without a check of its own. The title is
     * the converted cannot-save string and errorDetail is the body.
     */
    public static void showNotDownPDFAlertDialog(FragmentActivity activity, String errorDetail, boolean showAlertDialog) {
        if(activity == null || !showAlertDialog) {
            return;
        }

        UiUtils.showAlertDialog(activity,
                activity.getString(ResourceConverter.convertId((R.string.ja_cannotSaveAsPDF))),
                errorDetail);
    }

    /**
     * Shows nothing for a null activity or when showAlertDialog is false.
     */
    public static void showNoPDFAppAlertDialog(FragmentActivity activity, boolean showAlertDialog) {
        if(activity == null || !showAlertDialog) {
            return;
        }

        UiUtils.showAlertDialog(activity, AlertDialogFragment.MESSAGE_NO_PDF_APP);
    }
}
