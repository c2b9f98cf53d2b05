/*
 * Shows every tag name with a checkbox for one item and writes each check change straight to the
 * tag table. The item is picked by Id_ and Type_, or by Name_ when Type_ is 3. readTags rebuilds
 * the list from TagName on every resume, and again when the add-tag screen returns RESULT_OK.
 * onCreate records once whether the item had tags; saved state carries that flag across
 * recreation. On save or back the flag is compared with the current state, and only a difference
 * produces a toast (below Android R) or a RESULT_OK with an "isRegister" extra (R and later).
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.List;

import jp.co.prineza.myschedule.adapter.OnTagListCheckedChangeCallbackInterface;
import jp.co.prineza.myschedule.adapter.TagListCheckAdapter;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameCheckDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class TagCheckListActivity extends AppVerCheckBaseActivity implements OnTagListCheckedChangeCallbackInterface
{
	private Context Context_=null;
	private TagListCheckAdapter Adapter_=null;
	private ListView ListView_=null;
	/**
	 * Item id used by types 1, 2 and 4; type 3 goes by Name_ instead. It stays 0 when the intent
	 * has no extras.
	 */
	private int Id_=0;
	/**
	 * Selects the kind of item; a value outside 1 to 4 matches no case, so check changes write
	 * nothing and isTagRegistered returns false.
	 */
	private int Type_=0;
	private String Name_ = null;

	private final String START_REG_STATUS = "StartRegStatus";
	/**
	 * What isTagRegistered returned when the screen first opened; the baseline that
	 * showRegDelToast and setResultToast compare against.
	 */
	private boolean StartRegStatus_ = false;
	private ActivityResultLauncher<Intent> mTagEditResultLauncher;

	private static final String INTENT_KEY_ID = "id";
	private static final String INTENT_KEY_TYPE = "type";
	private static final String INTENT_KEY_NAME = "name";

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		setContentView(R.layout.tag_check_list_view);
		
		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		setHeader(this, getString(ResourceConverter.convertId(R.string.ja_selectTagTitle)));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Without extras Id_ and Type_ stay 0 and Name_ stays null; Type_ 0 then matches no switch
		// case.
		if (null != extras){
			Id_ = extras.getInt(INTENT_KEY_ID);
			Type_ = extras.getInt(INTENT_KEY_TYPE);
			String tmp = extras.getString(INTENT_KEY_NAME);
			Name_ = null == tmp ? "" : tmp;
		}
		// After recreation the saved baseline is kept rather than recomputed, because check
		// changes already written to the database would otherwise become the new baseline and the
		// change would go unreported.
		if (state != null){
			StartRegStatus_ = state.getBoolean(START_REG_STATUS);
		} else {
			StartRegStatus_ = isTagRegistered();
		}

		// Registered in onCreate, as the launcher must be before the activity starts; a RESULT_OK
		// from TagEditActivity reloads the list so a newly added tag appears.
		mTagEditResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == Activity.RESULT_OK) {
						readTags();
					}
				});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Reloading on every resume keeps the checks in step with the database after returning
		// from any other screen.
		readTags();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		if (ListView_ != null){
			ListView_.setAdapter(null);
			Adapter_ = null;
			ListView_ = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		state.putBoolean(START_REG_STATUS, StartRegStatus_);
		super.onSaveInstanceState(state);
	}

	@Override
	public void onBackPressed(){
		// Must run before super.onBackPressed, which finishes the activity; setResult has to
		// happen before that for the caller to receive it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			showRegDelToast();
		} else {
			setResultToast();
		}
		super.onBackPressed();
	}

	/**
	 * Returns null when there is no context; a null name is stored as "", so Name_ is never null
	 * once extras are read.
	 */
	public static Intent createIntent(Context context, int id, int type, String name){
		if (context == null){
			return null;
		}

		Intent intent = new Intent(context, TagCheckListActivity.class);
		intent.putExtra(INTENT_KEY_ID, id);
		intent.putExtra(INTENT_KEY_TYPE, type);
		intent.putExtra(INTENT_KEY_NAME, null == name ? "" : name);

		return intent;
	}

	/**
	 * Each toggle writes to the database at once; nothing is batched, so the save button only
	 * reports the change. Example: checking tag 5 for a type 1 item with Id_ 10 calls
	 * insertSessionTag(ctx, 10, 5).
	 */
	@Override
	public void onTagListCheckedChange(IdNameCheckDto dto){
		int tagNameId= dto.getId();
		boolean checked = dto.isTagged();

		// Type_: 1 = session, 2 = endai, 3 = person, 4 = exhibitor
		if (checked){
			switch (Type_) {
				case 2 ->
						Tag.insertEndaiTag(Context_, Id_, tagNameId);
				case 1 ->
						Tag.insertSessionTag(Context_, Id_, tagNameId);
				case 3 ->
						Tag.insertPersonTag(Context_, Name_, tagNameId);
				case 4 ->
						Tag.insertExhibitorTag(Context_, Id_, tagNameId);
			}
		} else {
			switch (Type_) {
				case 2 ->
						Tag.deleteEndaiTag(Context_, Id_, tagNameId);
				case 1 ->
						Tag.deleteSessionTag(Context_, Id_, tagNameId);
				case 3 ->
						Tag.deletePersonTag(Context_, Name_, tagNameId);
				case 4 ->
						Tag.deleteExhibitorTag(Context_, Id_, tagNameId);
			}
		}
	}
	
	private void setHeader(Activity act, String title)
	{		
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		Button button = findViewById(R.id.save);
		button.setText(ResourceConverter.convertId(R.string.ja_save));
		StateListDrawable background = ResourceUtils.createBtnGeneralDrawabel(this);

		if (background != null && button != null){
			button.setBackground(background);
		}

		// Saving commits nothing further, since check changes are already stored; it reports a
		// changed state the same way back does, then closes.
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					showRegDelToast();
				} else {
					setResultToast();
				}
				finish();
			}
		});

		TextView textView = findViewById(R.id.headertitle);
		textView.setText(title);
		
		ImageView imageView = (ImageView) findViewById(R.id.headerrighticon);
		setAddTagBtn(imageView);
	}
	
	private void setAddTagBtn(ImageView imageView){

		imageView.setImageResource(ResourceConverter.convertId(R.drawable.add_tag));

		// Swaps in the pressed image on touch-down; ACTION_UP falls through to ACTION_CANCEL so
		// both restore the normal image. Returning false leaves the event unconsumed so the click
		// listener below still fires.
		imageView.setOnTouchListener(new ImageView.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event){
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN: {
						((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.add_tag_tap));
						break;
					}
					case MotionEvent.ACTION_UP: {
					}
					case MotionEvent.ACTION_CANCEL: {
						((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.add_tag));
						break;
					}
				}
				return false;
			}
		});

		// Opens TagEditActivity in add mode; the new tag shows up through the launcher callback
		// registered in onCreate.
		imageView.setOnClickListener((v) -> {
			Intent intent = TagEditActivity.createIntent(v.getContext(), TagEditActivity.TAG_ADD, TagEditActivity.ID_NONE);
			if (intent != null && mTagEditResultLauncher != null){
				mTagEditResultLauncher.launch(intent);
			}
		});
	}
	
	private void showTagList(List<IdNameCheckDto> list)
	{
		ListView listView = findViewById(R.id.tagList);
		listView.setVisibility(View.VISIBLE);

        TextView emptyView = findViewById(R.id.emptyview);
        emptyView.setVisibility(View.GONE);

		// Each call builds a fresh adapter over the new list and replaces the previous one.
		Adapter_ = new TagListCheckAdapter(this, list);
		ListView_ = findViewById(R.id.tagList);
		ListView_.setAdapter(Adapter_);
	}

	private void showEmpty(){
		ListView listView = findViewById(R.id.tagList);
		listView.setVisibility(View.GONE);

		TextView emptyView = findViewById(R.id.emptyview);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(getString(ResourceConverter.convertId(R.string.ja_noTags)));
	}

	private void readTags(){
		// A count of zero shows the empty message instead of querying the list.
		int count = TagName.getTagNamesCount(Context_);

		if (count > 0) {
			// The rows come back with their check state for this item, found by Id_ and Type_,
			// with Name_ also passed.
			List<IdNameCheckDto> list = TagName.readAllTagNamesWithCheck(this, Id_, Type_, Name_);
			showTagList(list);
		} else {
			showEmpty();
		}
	}

	private boolean isTagRegistered(){
		// Person items (3) are looked up by name, the others by id; any other Type_ reports false.
		return switch (Type_){
			case 2 -> Tag.isExistEndaiTag(Context_, Id_);
			case 1 -> Tag.isExistSessionTag(Context_, Id_);
			case 3 -> Tag.isExistPersonTag(Context_, Name_);
			case 4 -> Tag.isExistExhibitorTag(Context_, Id_);
			default -> false;
		};
	}

	private void showRegDelToast(){
		boolean endStatus = isTagRegistered();

		// only when the registration status has changed since start
		if (StartRegStatus_ ^ endStatus){
			MyResources.showRegDelToast(this, endStatus);
		}
	}

	private void setResultToast(){
		boolean endStatus = isTagRegistered();

		// With no change no result is set, so the caller receives the Android default
		// RESULT_CANCELED.
		if (StartRegStatus_ ^ endStatus){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("isRegister", endStatus);

			setResult(RESULT_OK, resultIntent);
		}
	}
}
