/*
 * Lists every tag name with a number per row from TagName.readAllTagNamesWithCount, or an
 * empty-state WebView when no tags exist. Tapping a row opens TaggedItemsListActivity for that
 * tag. The edit icon on a row and the header add icon open TagEditActivity through a result
 * launcher, and RESULT_OK reloads the list. readTags also runs on every resume, and doToModifyFont
 * redraws the rows after a font-size change.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.List;

import jp.co.prineza.myschedule.adapter.TagListAdapter;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class TagListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface
{
	private Context Context_=null;
	private TagListAdapter Adapter_=null;
	private ListView ListView_=null;
	private FontUtil FontUtil_=null;
	private ActivityResultLauncher<Intent> mTagEditResultLauncher;

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		setContentView(R.layout.tag_list_view);
		
		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		setHeader(this, getString(ResourceConverter.convertId(R.string.ja_tagTitle)));
		
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

		FontUtil_ = new FontUtil(this,
				(ImageView) findViewById(R.id.small),
				(ImageView) findViewById(R.id.large));

		// Must be registered in onCreate, before the activity starts; reloads after a
		// TagEditActivity save.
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

		FontUtil_.setFontSize(0);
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

	public static Intent createIntent(Context context){
		if (context == null){
			return null;
		}
		return new Intent(context, TagListActivity.class);
	}

	/**
	 * Builds the same intent as createIntent; how any result is handled is up to the caller.
	 */
	public static Intent createIntentForResult(Context context){
		if (context == null){
			return null;
		}
		return new Intent(context, TagListActivity.class);
	}

	@Override
	public void doToModifyFont(){
		// Adapter_ is null until a list has been shown, so there is nothing to redraw before then.
		if (Adapter_ != null){
			Adapter_.notifyDataSetChanged();
		}
	}

	
	private void setHeader(Activity act, String title)
	{		
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		ImageView lefticon = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(act, lefticon);

		TextView textView = findViewById(R.id.headertitle);
		textView.setText(title);
		
		setHeaderRightIcon();
	}
	
	private void setHeaderRightIcon()
	{
		ImageView imageView = (ImageView) findViewById(R.id.headerrighticon);

		if (imageView != null){
			// The selector drawable supplies the pressed state itself, so no touch listener is
			// needed here.
			imageView.setImageResource(R.drawable.add_tag_selector);
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){

					Intent intent = TagEditActivity.createIntent(Context_, TagEditActivity.TAG_ADD, TagEditActivity.ID_NONE);
					if (intent != null && mTagEditResultLauncher != null){
						mTagEditResultLauncher.launch(intent);
					}
				}
			});
		}
	}
	
	private void showTagList(List<IdNameNumberDto> list)
	{
		ListView listView = findViewById(R.id.tagList);
		listView.setVisibility(View.VISIBLE);

		LinearLayout linearLayout = findViewById(R.id.bottomArea);
		linearLayout.setVisibility(View.VISIBLE);

		WebView webView = findViewById(R.id.emptywebview);
		webView.setVisibility(View.GONE);

		// After the first call the existing adapter is cleared and refilled, keeping the ListView
		// and its listeners; the first call creates both. showEmpty leaves Adapter_ in place, so
		// the next non-empty load reuses it.
		if (Adapter_ != null && ListView_ != null){
			Adapter_.clear();

			for (IdNameNumberDto dto : list){
				Adapter_.add(dto);
			}
			Adapter_.notifyDataSetChanged();

		} else {

			Adapter_ = new TagListAdapter(this, list){

				@Override
				protected void onClickEditIcon(int index) {
					// The value the adapter passes in is forwarded as the tag id for edit mode.
					startTagEditActivity(index);
				}
			};
			ListView_ = (ListView) findViewById(R.id.tagList);
			ListView_.setAdapter(Adapter_);
			ListView_.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					// The row id reported by the adapter, narrowed to int, is passed as the tag
					// id.
					Intent intent = TaggedItemsListActivity.createIntent(Context_, (int) id);

					if (intent != null){
						startActivity(intent);
					}
				}
			});
		}
	}

	private void startTagEditActivity(int index){
		// TAG_EDIT makes createIntent store the id; in add mode it would be dropped.
		Intent intent = TagEditActivity.createIntent(this, TagEditActivity.TAG_EDIT, index);

		if (intent != null && mTagEditResultLauncher != null){
			mTagEditResultLauncher.launch(intent);
		}
	}

	private void showEmpty(){
		ListView listView = findViewById(R.id.tagList);
		listView.setVisibility(View.GONE);

		LinearLayout linearLayout = findViewById(R.id.bottomArea);
		linearLayout.setVisibility(View.GONE);

		WebView webView = findViewById(R.id.emptywebview);
		webView.setVisibility(View.VISIBLE);

		MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);
		MyCompatUtils.setWebviewForceDark(webView, this);

		webView.setVerticalScrollBarEnabled(false);
		// JavaScript and file access are enabled before MyResources loads the empty message into
		// this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		webView.setOnTouchListener(new WebView.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// Consuming only ACTION_MOVE stops drag-scrolling of the message page while other
				// touch events still reach the WebView.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});

		MyResources.loadEmptyMessageToWebView(Context_, MyResources.EMPTY_TAG, webView);
	}

	private void readTags(){
		// A count of zero shows the empty page without reading the list.
		int count = TagName.getTagNamesCount(Context_);

		if (count > 0) {
			List<IdNameNumberDto> list = TagName.readAllTagNamesWithCount(Context_);
			showTagList(list);
		} else {
			showEmpty();
		}
	}
}
