/*
 * These tests drive the app's My List screens through their real views: bookmark lists, the memo
 * list with its export and editor, and tags. Each test first seeds the stub server's sync store
 * with onServer, so the items look as if another device synced them. It then signs in and opens
 * the sample event. Showing My List syncs, so the seeded items arrive and the menu rows show their
 * counts. Rows are tapped to start screens, and results are checked as the visible texts joined by
 * '|'. When an edit screen finishes, returnResult hands its result back so the calling list
 * reloads.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MyListSupport.onServer;
import static jp.co.prineza.myschedule.job.MyListSupport.row;
import static jp.co.prineza.myschedule.job.MyListSupport.rows;
import static jp.co.prineza.myschedule.job.MyListSupport.tapRow;
import static jp.co.prineza.myschedule.job.MyListSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.model.BookmarkListHolderActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MemoActivity;
import jp.co.prineza.myschedule.model.MemoListActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.TagEditActivity;
import jp.co.prineza.myschedule.model.TagListActivity;
import jp.co.prineza.myschedule.model.TaggedItemsListActivity;
import stubserver.StubServer;

/** B20 My List (bookmark lists, tags), B21 memos; the items come from the user's other device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyListJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /** B20: each kind of bookmark has its list; removing the bookmark empties it. */
    @Test
    public void bookmarkListsByKindAndDelete() {
        // Eight arrays, one per bookmark kind, are seeded in the same order as the menu rows
        // checked below. Each item also gets last_modified and deleted=0 from onServer.
        onServer("bookmark", "endai_no", 301);
        onServer("person_bookmark", "person_name", "田中 健");
        onServer("affiliation_bookmark", "affiliation_name", "東西大学 心臓血管内科");
        onServer("type_bookmark", "id", 3);
        onServer("field_bookmark", "field_no", 2);
        onServer("related_information_bookmark", "id", 1);
        onServer("exhibitor_bookmark", "exhibitor_no", 2);
        onServer("facility_bookmark", "facility_no", 4);
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        // This waits until row 10, the facility row and the last of the eight bookmark rows, shows
        // a count of 1, which means the sync has brought the items in.
        ListView menu = MyListSupport.myList(main, 10, "ブックマークした施設|1|");
        String[] shown = {
            "ブックマークしたセッション|6月10日（木）|12:10 - 13:00|ランチョンセミナー1：画像診断の新潮流【サンプル製薬株式会社】|第2会場（会議室A）|",
            "ブックマークした人物|田中 健|", "ブックマークした所属|東西大学 心臓血管内科|", "ブックマークした形式|一般演題（口演）|",
            "ブックマークした分野|消化器|", "ブックマークしたその他|専門医単位対象|",
            "ブックマークした展示|株式会社サンプルメディカル|展示会場 A-02|", "ブックマークした施設|ホテル|ホテルサンプル|"};
        // Menu rows 3 to 10 hold the bookmark kinds, so row 3+i opens the list whose texts are in
        // shown[i].
        for (int i = 0; i < shown.length; i++) {
            BookmarkListHolderActivity holder = tapRow(main, menu, 3 + i, BookmarkListHolderActivity.class);
            ListView list = holder.findViewById(R.id.bookmarkList);
            // The adapter is set only after the list is loaded, so reading rows before this would
            // fail.
            AppDriver.waitUntil(() -> list.getAdapter() != null, 10);
            // The whole screen's visible texts, the title first and then the one item, are turned
            // into a single '|'-joined line.
            assertEquals(shown[i], texts(holder.getWindow().getDecorView()).replace('\n', '|'));
            // The last row is the seeded item's row; its bookmark button asks to remove the
            // bookmark.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.bookmark).performClick();
            // Confirming the removal leaves the list empty, so the empty view is shown.
            MyListSupport.yes();
            assertEquals(View.VISIBLE, holder.findViewById(R.id.emptywebview).getVisibility());
        }
        // After the removals the facility row shows no count field at all, rather than a count of
        // 0.
        menu = MyListSupport.myList(main, 10, "ブックマークした施設|");
        for (int i = 3; i <= 10; i++) {
            // Each bookmark row must be its title followed by exactly one '|', so no count is left
            // on any kind.
            assertTrue(row(menu, i), row(menu, i).matches("ブックマークした[^|]*\\|"));
        }
    }

    /** B21: the memo list opens a memo to edit or delete; the memos go out by mail and as a PDF from the server. */
    @Test
    public void memosEditDeleteAndExport() throws Exception {
        // The pk_trn_memo and type values are the same keys that Memo.hasMemo is asked about in
        // blankedMemoHasNoNextMemoAndTakesTextAgain.
        onServer("memo", "type", 1, "pk_trn_memo", "2", "memo", "心不全セッションのメモ");
        onServer("memo", "type", 2, "pk_trn_memo", "201", "memo", "バイオマーカーの感度");
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        Application app = main.getApplication();
        MemoListActivity memos = tapRow(main, MyListSupport.myList(main, 11, "メモ|2|"), 11, MemoListActivity.class);
        ListView list = memos.findViewById(R.id.memoList);
        // Memos are grouped under a header per type with its count. Each memo row shows the memo
        // text and the seeded last_modified to the minute.
        assertEquals("セッション（1）|\n心不全セッションのメモ|2025/06/01 10:00|\n演題（1）|\nバイオマーカーの感度|2025/06/01 10:00|\n",
                rows(list));

        memos.findViewById(R.id.mail).performClick();
        // The first choice in the export dialog mails the memos as a CSV attachment.
        MyListSupport.pickAt(0);
        Intent mail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("メモ一覧", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment holds both memo texts, read back in MS932.
        String csv = read(app, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(csv, csv.contains("心不全セッションのメモ") && csv.contains("バイオマーカーの感度"));

        memos.findViewById(R.id.mail).performClick();
        MyListSupport.pickAt(1);
        // The PDF needs a round trip to the stub server, so the test waits for the share intent
        // before taking it.
        AppDriver.waitUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null, 20);
        Intent pdf = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(read(app, pdf.getData()).startsWith("%PDF"));
        List<Map<String, Object>> sent = StubServer.store().posts("notes_pdf");
        // A single notes_pdf request went out, with the memo texts in list order.
        assertEquals("[{notes=[{text=心不全セッションのメモ}, {text=バイオマーカーの感度}]}]", sent.toString());
        // Offline the PDF is not asked for.
        Runnable online = MyListSupport.offline();
        memos.findViewById(R.id.mail).performClick();
        MyListSupport.pickAt(1);
        assertEquals("showing [PDFとして保存できませんでした, ネットワークに接続されていません。通信環境を確認してください。, OK]", AppDriver.describe(ShadowDialog.getLatestDialog()));
        // The count is still 1, so the offline attempt made no request.
        assertEquals(1, StubServer.store().posts("notes_pdf").size());
        ShadowDialog.getLatestDialog().dismiss();
        // This puts back the network capabilities that offline saved, so later steps run online.
        online.run();

        // Row 0 is the session header, so row 1 is the session memo.
        MemoActivity memo = open(memos, list, 1);
        ((EditText) memo.findViewById(R.id.memo)).setText("心不全：新規薬物療法を確認");
        memo.findViewById(R.id.save).performClick();
        memo.findViewById(R.id.close).performClick();
        // The finished editor's result must reach the list before the row can show the new text.
        MyListSupport.returnResult(memo, memos);
        assertEquals("心不全：新規薬物療法を確認", row(list, 1).split("\\|")[0]);

        // With headers at rows 0 and 2, row 3 is the abstract memo.
        memo = open(memos, list, 3);
        memo.findViewById(R.id.trush).performClick();
        MyListSupport.yes();
        MyListSupport.returnResult(memo, memos);
        // The whole abstract group goes with its only memo. The expected time is read from row 1
        // itself, so the assertion does not depend on when the edit was saved.
        assertEquals("セッション（1）|\n心不全：新規薬物療法を確認|" + row(list, 1).split("\\|")[1] + "|\n", rows(list));
    }

    /** B21: an edited memo is saved when the arrow moves on to the next memo. */
    @Test
    public void memoEditIsKeptWhenMovingToNextMemo() {
        MemoActivity memo = openSessionMemo();
        EditText text = memo.findViewById(R.id.memo);
        text.setText("心不全：新規薬物療法を確認");
        // Moving on must save the edit, since the text typed here is seen again after the arrow
        // goes back.
        memo.findViewById(R.id.next).performClick();
        assertEquals("バイオマーカーの感度", text.getText().toString());
        memo.findViewById(R.id.pre).performClick();
        assertEquals("心不全：新規薬物療法を確認", text.getText().toString());
    }

    /**
     * B21: saving a memo blanked to spaces removes it, so the arrow has no next memo to go to; text
     * written after that is the same memo again.
     */
    @Test
    public void blankedMemoHasNoNextMemoAndTakesTextAgain() {
        MemoActivity memo = openSessionMemo();
        View next = memo.findViewById(R.id.next);
        // The arrow is enabled because a second memo follows the session memo.
        assertTrue(next.isEnabled());
        ((EditText) memo.findViewById(R.id.memo)).setText(" ");
        memo.findViewById(R.id.save).performClick();
        // A memo of only spaces is removed on save, leaving the session memo with no next memo.
        assertFalse(next.isEnabled());
        assertFalse(Memo.hasMemo(memo, "2", "1"));
        ((EditText) memo.findViewById(R.id.memo)).setText("心不全：再入力");
        memo.findViewById(R.id.save).performClick();
        assertTrue(Memo.hasMemo(memo, "2", "1"));
        // The new text is stored under the same key "2" again, not under a new key "0".
        assertFalse(Memo.hasMemo(memo, "0", "1"));
    }

    /** B20: tags are added, renamed and deleted; a tag lists the items it was put on. */
    @Test
    public void tagsAddRenameDeleteAndTaggedItems() {
        onServer("tag_name", "tag_name", "心不全");
        // These two items put the tag on one session and one abstract, so the tag's count is 2.
        onServer("tag", "tag_name", "心不全", "type", 1, "id", "2");
        onServer("tag", "tag_name", "心不全", "type", 2, "id", "202");
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        TagListActivity tags = tapRow(main, MyListSupport.myList(main, 12, "タグ|1|"), 12, TagListActivity.class);
        ListView list = tags.findViewById(R.id.tagList);
        // The tag row shows the name and the number of items it is on.
        assertEquals("心不全|2|\n", rows(list));
        TaggedItemsListActivity tagged = tapRow(tags, list, 0, TaggedItemsListActivity.class);
        String items = texts(tagged.getWindow().getDecorView());
        assertTrue(items, items.startsWith("心不全\nセッション（1）\n6月10日（木）\nシンポジウム1：心不全診療の最前線\n"));
        assertTrue(items, items.contains("演題（1）\n6月10日（木）\n心不全に対する新規薬物療法\n"));

        // The header's right icon starts the editor for a new tag.
        tags.findViewById(R.id.headerrighticon).performClick();
        TagEditActivity add = AppDriver.next(tags, TagEditActivity.class);
        ((EditText) add.findViewById(R.id.tagName)).setText("循環器");
        add.findViewById(R.id.save).performClick();
        MyListSupport.returnResult(add, tags);
        // A tag that is on no items shows no count field.
        assertEquals("循環器|\n心不全|2|\n", rows(list));

        // A name another tag has is refused.
        TagEditActivity rename = edit(tags, list, 1);
        ((EditText) rename.findViewById(R.id.tagName)).setText("循環器");
        rename.findViewById(R.id.save).performClick();
        // The editor stays open after the refusal, so the same screen can take another name.
        assertEquals("showing [タグを保存できません, 同じ名前のタグが既にあります。, OK]", AppDriver.describe(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) rename.findViewById(R.id.tagName)).setText("心不全診療");
        rename.findViewById(R.id.save).performClick();
        MyListSupport.returnResult(rename, tags);
        assertEquals("循環器|\n心不全診療|2|\n", rows(list));

        TagEditActivity delete = edit(tags, list, 0);
        delete.findViewById(R.id.deleteButton).performClick();
        MyListSupport.yes();
        assertTrue(delete.isFinishing());
        // My List is shown again and must report a single tag, which proves the deletion reached
        // the data.
        tags = tapRow(main, MyListSupport.myList(main, 12, "タグ|1|"), 12, TagListActivity.class);
        assertEquals("心不全診療|2|\n", rows(tags.findViewById(R.id.tagList)));
    }

    private static TagEditActivity edit(TagListActivity tags, ListView list, int row) {
        // The row view is built fresh from the adapter, and its edit icon starts the editor for
        // that row's tag.
        list.getAdapter().getView(row, null, list).findViewById(R.id.editicon).performClick();
        return AppDriver.next(tags, TagEditActivity.class);
    }

    /** The session memo, first of the two memos from the other device, opened from the memo list. */
    private static MemoActivity openSessionMemo() {
        // These are the same two memos as in memosEditDeleteAndExport, so the session memo has a
        // next memo.
        onServer("memo", "type", 1, "pk_trn_memo", "2", "memo", "心不全セッションのメモ");
        onServer("memo", "type", 2, "pk_trn_memo", "201", "memo", "バイオマーカーの感度");
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        MemoListActivity memos = tapRow(main, MyListSupport.myList(main, 11, "メモ|2|"), 11, MemoListActivity.class);
        return open(memos, memos.findViewById(R.id.memoList), 1);
    }

    private static MemoActivity open(MemoListActivity memos, ListView list, int row) {
        // The tap goes to the row's layout rather than to the list item, and it opens the editor
        // for that memo.
        list.getAdapter().getView(row, null, list).findViewById(R.id.linearLayout).performClick();
        return AppDriver.next(memos, MemoActivity.class);
    }

    /** A file the app shares through its file provider (files/sharedfiles). */
    private static String read(Application app, Uri uri) throws Exception {
        // Only the last segment of the URI's path is used; the file is looked up under
        // files/sharedfiles.
        File f = new File(new File(app.getFilesDir(), "sharedfiles"), new File(uri.getPath()).getName());
        // The exported text is decoded as MS932, so the Japanese memo texts compare correctly.
        return new String(Files.readAllBytes(f.toPath()), "MS932");
    }
}
