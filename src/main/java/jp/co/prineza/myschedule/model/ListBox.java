/*
 * Fills a spinner with the rows of one master table, chosen by flag, and records the primary key
 * of the selected row. The first adapter entry is the no-selection label, and it is paired with
 * key 0 in a parallel vector so that positions in the vector and the adapter line up. recordId
 * stays null until the spinner reports a selection, and from then on it holds the key for the
 * chosen position.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Vector;

import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

//マスタのリストボックスを作成する汎用クラス
public class ListBox {
	/**
	 * Primary keys in adapter order, where index 0 holds 0 for the no-selection entry.
	 */
	private Vector<Integer> vector;
	public Integer recordId;	

	public ListBox(Context context, int flag, SQLiteDatabase db, Spinner spinKubun, ArrayAdapter<String> arrayAdapter) {
		Cursor cursor;
		// Flag 1 lists keisiki, 2 nittei, 3 kaijo, 4 bunya and 6 session attributes; any other
		// value, 5 included, lists gakkai.
		switch (flag) {
		case 3:
			cursor = db.query("mst_kaijo", new String[] { "pk_mst_kaijo", "kaijo_name" }, null, null, null, null, "pk_mst_kaijo");
			break;
		case 4:
			// Rows whose name is a half-width or full-width hyphen are left out.
			cursor = db.query("mst_bunya", new String[] { "pk_mst_bunya", "bunya_name" }, "bunya_name<>'-' AND bunya_name<>'－'", null, null, null, "pk_mst_bunya");
			break;
		case 2:
			// The row with key 99 is left out of the date list.
			String where = String.format("pk_mst_nittei <> %s", Integer.toString(99));
			cursor = db.query("mst_nittei", new String[] { "pk_mst_nittei", "kaisaibi" } , where, null, null, null, "pk_mst_nittei");
			break;
		case 1:
			cursor = db.query("mst_keisiki", new String[] { "pk_mst_keisiki", "keisiki_name" }, null, null, null, null, MstKeisiki.getSortColumnName(context));
			break;
		case 6:
			cursor = db.query("mst_session_attribute_name", new String[] { "pk_mst_session_attribute_name", "attribute_name" }, null, null, null, null, "display_order");
			break;
		default:
			cursor = db.query("mst_gakkai", new String[] { "pk_mst_gakkai", "gakkai_name" }, "gakkai_name<>'-' AND gakkai_name<>'－'", null, null, null, "pk_mst_gakkai");
			break;
		}
		// Only the date list uses the platform drop-down layout; every other flag uses the app's
		// own layout.
		if (flag != 2) {
			arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		} else {
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		vector = new Vector<Integer>();
		// Example: table rows with keys 5 and 8 give the vector [0, 5, 8] and the adapter list
		// [no-selection, name5, name8], so choosing position 2 sets recordId to 8.
		vector.add(0);
		arrayAdapter.add(context.getString(ResourceConverter.convertId(R.string.ja_noSelect)));
		while (cursor.moveToNext()) {
			vector.add(cursor.getInt(0));
			arrayAdapter.add(cursor.getString(1));
		}
		cursor.close();

		spinKubun.setAdapter(arrayAdapter);
		spinKubun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				recordId = vector.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

}
