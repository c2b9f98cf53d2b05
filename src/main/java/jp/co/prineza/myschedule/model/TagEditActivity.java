/*
 * A form for a single tag name, run in add mode or edit mode according to the "editMode" extra.
 * Edit mode preloads the name of TagId_ and shows a delete button. Save rejects irregular
 * characters, trims surrounding spaces and caps the name at 200 code points. It then inserts or
 * updates the name through TagName, showing a dialog when the name is already taken. A successful
 * write finishes with RESULT_OK, which the calling lists use to reload; cancel finishes with
 * RESULT_CANCELED.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class TagEditActivity extends AppVerCheckBaseActivity
{
	Context Context_=null;

	public static final int TAG_EDIT = 1;
	public static final int TAG_ADD = 2;

	private static final String INTENT_KEY_EDIT_MODE = "editMode";
	private static final String INTENT_KEY_TAG_ID = "tagId";

	/**
	 * Sentinel for "no tag id"; onCreate maps it to 0 just like a missing id.
	 */
	public static final int ID_NONE = Integer.MAX_VALUE;

	/**
	 * Keeps TAG_EDIT only when the intent has no extras at all; any extras set the mode
	 * explicitly.
	 */
	private int EditMode_ = TAG_EDIT;
	private int TagId_ = 0;

	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		setContentView(R.layout.tag_edit_view);
		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Any value other than TAG_EDIT, including a missing key read as 0, becomes TAG_ADD.
		if (null != extras){
			int tmp = extras.getInt(INTENT_KEY_EDIT_MODE);
			EditMode_ = (tmp == TAG_EDIT) ? TAG_EDIT : TAG_ADD;

			if (EditMode_ == TAG_EDIT){
				tmp = extras.getInt(INTENT_KEY_TAG_ID);

				// Both 0 and ID_NONE end up as 0, so TagId_ 0 is the single "no tag" value seen by
				// the rest of the class.
				TagId_ = tmp != 0 && tmp != ID_NONE ? tmp : 0;
			}
		}

		// Both read EditMode_ and TagId_, so they must run after the extras are parsed.
		setHeader();
		setBodyContents();
	}

	/**
	 * The tag id is stored only in edit mode; in add mode the argument is ignored.
	 */
	public static Intent createIntent(Context context, int mode, int tagId){
		if (context == null){
			return null;
		}

		Intent intent = new Intent(context, TagEditActivity.class);
		intent.putExtra(INTENT_KEY_EDIT_MODE, mode);

		if (mode == TAG_EDIT){
			intent.putExtra(INTENT_KEY_TAG_ID, tagId);
		}

		return intent;
	}

	private void setHeader(){
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		Button cancelBtn = findViewById(R.id.cancel);
		cancelBtn.setText(ResourceConverter.convertId(R.string.ja_cancel));
		StateListDrawable background = ResourceUtils.createBtnGeneralDrawabel(this);

		if (background != null && cancelBtn != null){
			cancelBtn.setBackground(background);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		String title = getString(ResourceConverter.convertId(R.string.ja_editTag));

		if (EditMode_ == TAG_ADD){
			title = getString(ResourceConverter.convertId(R.string.ja_addTag));
		}

		TextView textView = findViewById(R.id.headertitle);
		textView.setText(title);

		Button saveBtn = findViewById(R.id.save);
		saveBtn.setText(ResourceConverter.convertId(R.string.ja_save));
		background = ResourceUtils.createBtnGeneralDrawabel(this);

		if (background != null && saveBtn != null){
			saveBtn.setBackground(background);
		}

		// Save starts enabled only if readTagName gives a non-empty name for TagId_; after that
		// the text watcher in setBodyContents decides.
		String tmp = TagName.readTagName(Context_, TagId_);
		boolean enabled = !(null == tmp || tmp.length() == 0);

		saveBtn.setEnabled(enabled);
		saveBtn.setTextColor(enabled ? Color.WHITE : Color.GRAY);

		saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				EditText etView = findViewById(R.id.tagName);
				String editVal = etView.getText().toString();

				// Empty text is ignored without a message; the watcher normally keeps the button
				// disabled then.
				if (null == editVal || editVal.length() == 0){
					return;
				}

				switch (EditMode_){
					case TAG_EDIT :{
						// An unchanged name closes without writing and without RESULT_OK, so the
						// caller does not reload.
						String tmp = TagName.readTagName(Context_, TagId_);

						if (tmp != null && tmp.equals(editVal)){
							finish();
							return;
						}
						// Order matters: irregular characters are checked on the raw text,
						// trimming comes next, and the 200 limit counts the trimmed text.
						if (Common.hasIrregularUnicodeChar(editVal)){
							showIrregularCharErrorDialog();
							return;
						}
						if (Common.isMatchTopEndSpaceJ(editVal)){
							editVal = Common.trimJ(editVal);
						}
						// Counts code points rather than chars, so 200 emoji that each take a
						// surrogate pair have length 400 but count 200 and pass.
						if (editVal.codePointCount(0, editVal.length()) > 200){
							showMaxCharCountErrorDialog();
							return;
						}
						long value = TagName.updateTagNameWithOnConflict(Context_, TagId_, editVal);

						// -2: a tag with the same name already exists
						if (value == -2){
							showConflictDialog();
							return;
						}
						break;
					}
					case TAG_ADD : {
						if (Common.hasIrregularUnicodeChar(editVal)){
							showIrregularCharErrorDialog();
							return;
						}
						if (Common.isMatchTopEndSpaceJ(editVal)){
							editVal = Common.trimJ(editVal);
						}
						if (editVal.codePointCount(0, editVal.length()) > 200){
							showMaxCharCountErrorDialog();
							return;
						}
						// Uses the same -2 return for a duplicate name as the update path.
						long value = TagName.insertTagNameWithOnConflict(Context_, editVal);

						if (-2 == value) {
							showConflictDialog();
							return;
						}
						break;
					}
				}
				// Reached only when a branch breaks after a successful write; every failure path
				// returns early.
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	private void setBodyContents(){
		EditText etView = findViewById(R.id.tagName);
		etView.setHint(ResourceConverter.convertId(R.string.ja_tagName));
		etView.setText(TagName.readTagName(Context_, TagId_));

		etView.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
			}

			@Override
			public void afterTextChanged(Editable s){
				Button saveBtn = findViewById(R.id.save);
				CharSequence cs = etView.getText();
				// Enabled only when the text is non-empty and Common.isMatchOnlySpaceJ does not
				// match it.
				boolean enabled = (cs.length() > 0 && !Common.isMatchOnlySpaceJ(cs.toString()));

				saveBtn.setEnabled(enabled);
				saveBtn.setTextColor(enabled ? Color.WHITE : Color.GRAY);
			}
		});

		Button deleteBtn = (Button) findViewById(R.id.deleteButton);
		// The delete button is shown only when editing an existing tag.
		boolean visible = EditMode_ == TAG_EDIT;

		if (visible){
			deleteBtn.setText(ResourceConverter.convertId(R.string.ja_deleteTag));
		}

		deleteBtn.setVisibility(visible ? View.VISIBLE : View.GONE);

		deleteBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				showDeleteDialog();
			}
		});
	}

	/**
	 * Confirming deletes TagId_ and finishes without setting a result, so the RESULT_OK callbacks
	 * do not fire; TagListActivity still reloads in onResume.
	 */
	private void showDeleteDialog(){
		new MaterialAlertDialogBuilder(this)
				.setTitle(getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle)))
				.setMessage(getString(ResourceConverter.convertId(R.string.ja_tagRemoveMessage)))
				.setPositiveButton(getString(ResourceConverter.convertId(R.string.ja_yes)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								TagName.deleteTagName(Context_, TagId_);

								finish();
							}
						})
				.setNegativeButton(getString(ResourceConverter.convertId(R.string.ja_noOrCancel)),
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.dismiss();
							}
						})
				.show();
	}

	/**
	 * These three dialogs share one title and differ only in their message.
	 */
	private void showConflictDialog(){
		Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_tagConflictTitle)),
				getString(ResourceConverter.convertId(R.string.ja_tagConflictMessage)));
	}

	private void showIrregularCharErrorDialog(){
		Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_tagConflictTitle)),
				getString(ResourceConverter.convertId(R.string.ja_taghasIrregularChar)));
	}

	private void showMaxCharCountErrorDialog(){
		Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_tagConflictTitle)),
				getString(ResourceConverter.convertId(R.string.ja_tagOverMaxCountChars)));
	}
}
