/*
 * Supplies the rows of a nearby-facility list, where each SortData entry gives a facility id and a
 * distance. For each row, getView reads the name, image, address, phone, category, web link and
 * coordinates from trn_sisetu, along with any restaurant subcategories and the bookmark state. It
 * then fills a new or recycled row and wires up its phone, bookmark, web and map controls. A
 * bookmark click toggles the stored bookmark, asks Common to refresh bookmark views, and reports
 * the new state through the onChangeRegDelState hook. A phone tap raises the isTel flag, which
 * callers read through isTel and reset through setIsTel.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class LazyAdapter extends BaseAdapter {
	
    private Activity activity;
    /**
     * Row count and order come from this list; each entry's sisetuId_ keys the database lookup and
     * its distance_ is shown in metres.
     */
    private ArrayList<SortData> data;
    /**
     * Each adapter keeps its own inflater, created in the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Loads remote row images into ImageViews through DisplayImage, and is built on the
     * application context rather than the activity.
     */
    public ImageLoader imageLoader;
    private boolean locationFunction = false;

	/**
	 * These are values of the category_l column: restaurant and traffic rows get their own minimum
	 * heights, and only restaurant rows show subcategory names.
	 */
	private static final int TRAFFIC = 2;
	private static final int RESTAURANT = 3;

    /**
     * When this is null, the distance reads as unknown and the map link carries no start point.
     */
    private Location myPoint_;
    /**
     * Becomes true when a phone number in a row is tapped; nothing in this class sets it back to
     * false.
     */
    private boolean isTel_ = false;
    
    public LazyAdapter(Activity a, ArrayList<SortData> d, boolean locationFunction, Location myPoint) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        
        this.locationFunction = locationFunction;
        this.myPoint_ = myPoint;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the SortData entry, as getItemId does.
     */
    public Object getItem(int position) {
        return position;
    }

    public boolean isTel() {
		return isTel_;
	}

	public void setIsTel(boolean isTel_) {
		this.isTel_ = isTel_;
	}

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every call opens the database, reads one facility row, and closes the database again.
     * Recycled views keep the state set for an earlier row, except the phone and navigation parts,
     * which are set again here.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.shisetu_list_row, null);

        ImageView image = (ImageView) vi.findViewById(R.id.image);
        TextView textShisetu = (TextView) vi.findViewById(R.id.textShisetu);
        TextView textCategory = (TextView) vi.findViewById(R.id.textCategory);
        TextView textAddress = (TextView) vi.findViewById(R.id.textAddress);
        TextView textTel = (TextView) vi.findViewById(R.id.textTel);
        TextView textDistance = (TextView) vi.findViewById(R.id.textDistance);
        ImageView bookmark = (ImageView) vi.findViewById(R.id.bookmark);
        ImageView showWeb = (ImageView) vi
                .findViewById(R.id.showWeb);
        ImageView showMap = (ImageView) vi
                .findViewById(R.id.showMap);

        // お気に入りのキーとなる文字列を生成
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The id is kept as a string for the rawQuery arguments and parsed back to int for the
        // bookmark calls.
        final String shisetuId = Integer.toString(data.get(position).sisetuId_);
        String query = "SELECT sisetu_name, image_url, address, tel, category_l, url, latitude, longitude"
                + " FROM trn_sisetu WHERE pk_trn_sisetu=?";
        Cursor cursor = db.rawQuery(query, new String[] { shisetuId });

        // The query matches on the primary key, so the cursor is moved to that single row; the
        // column indexes below follow the SELECT order, which makes index 4 category_l.
        cursor.moveToNext();
        String shisetuName = Common.toPlainText(cursor.getString(0));
        String imgUrl = cursor.getString(1);
        String address = cursor.getString(2);
        String tel = cursor.getString(3);
        String webUrl = cursor.getString(5);
        String latitude = cursor.getString(6);
        String longitude = cursor.getString(7);
        
        // Example: with a known location and distance_ 350, the label is the distance prefix
        // followed by "350m"; with no location, the unknown string follows the prefix.
        String distanceFromCurrentLocation = "";
        if (myPoint_ != null) {
        	distanceFromCurrentLocation = String.format("%dm", data.get(position).distance_);
        } else {
        	distanceFromCurrentLocation = activity.getString(ResourceConverter.convertId(R.string.ja_unknown));
        }
        String distance = activity.getString(ResourceConverter.convertId(R.string.ja_distanceFromCurrentLocation)) + distanceFromCurrentLocation;
        
        // Category must be read before close, because the cursor variable is reused for the
        // subcategory query.
        int category = cursor.getInt(4);
        cursor.close();
        String rest = "";
        // Subcategory names are joined in display_order, each followed by a space, so names A and
        // B give "A B "; for other categories the category text is hidden.
        if (category == RESTAURANT) {
            query = "SELECT category_name FROM trn_rest_category INNER JOIN mst_rest_category_name ON fk_mst_rest_category_name=pk_mst_rest_category_name WHERE fk_trn_sisetu=?";
            query += " ORDER BY display_order";
            cursor = db.rawQuery(query, new String[] { shisetuId });
            while (cursor.moveToNext()) {
                rest += cursor.getString(0) + " ";
            }
            cursor.close();
            textCategory.setVisibility(View.VISIBLE);
        } else {
        	textCategory.setVisibility(View.GONE);
        }
        
        // Bookmark state is read while the database is still open, because it is closed right
        // after.
        boolean isBookmarked = BookmarkOther.isBookmarked(
				BookmarkOther.TYPE_SHISETU, Integer.parseInt(shisetuId), db);
        db.close();
        
		// With no URL or no network connection, a placeholder image from the app image folder is
		// decoded, so the loader is never asked to fetch.
		if (imgUrl == null || "".equals(imgUrl) || !Common.isConnected(activity)) {
			// 画像のないものは共通画像を表示
	        Bitmap mapImg = BitmapFactory.decodeFile(
	        		(new File(MyResources.getImgPath(activity), "noimage_facilities_nearby.png")).getPath());
	        image.setImageBitmap(mapImg);
		} else {
            imageLoader.DisplayImage(imgUrl, image);
		}
        
        textShisetu.setText(shisetuName);
        textCategory.setText(rest);
        textAddress.setText(address);
        textDistance.setText(distance);
        
        // The listener and clickable flag are cleared because a recycled row may still carry the
        // phone listener of an earlier facility.
        if (tel == null || "".equals(tel)) {
        	textTel.setText("");
        	textTel.setOnClickListener(null);
        	textTel.setClickable(false);
        	((TextView) vi.findViewById(R.id.textTelInfo)).setText("");
        } else {
            // On tablets the number is plain text; on phones it is underlined, coloured, gets a
            // selectable background, and dials when tapped.
            if (Common.isTablet(activity)) {
            	textTel.setTextColor(ContextCompat.getColor(activity, R.color.dayNightTextColor));
            	textTel.setText(tel);
                
            } else {
	        	textTel.setTextColor(ContextCompat.getColor(activity, R.color.containerIconBlue));
	            textTel.setText(Common.getTelWithUnderLine(Common.getTelNo(tel)), TextView.BufferType.SPANNABLE);
	            // 選択時、背景色を色を変える
	            textTel.setBackgroundResource(ResourceUtils.getSectableItemBackgroundResource(vi.getContext()));
	            textTel.setOnClickListener(new View.OnClickListener(){
	    			public void onClick(View v) {
	    				// Records the tap in isTel_ before dialing the number shown in the view.
	    				setIsTel(true);
	    				TextView tv = (TextView)v;
	    				Common.doTel(activity, tv.getText().toString());
	    			}
	    		});
		        
	    		// 電話情報置き換え
	            TextView textTelInfo = (TextView) vi.findViewById(R.id.textTelInfo);
        		textTelInfo.setText(Common.getTelInfo(tel));
            }
		}
        
        if (isBookmarked) {
        	bookmark.setImageResource(ResourceConverter.convertId(R.drawable.list_bookmark_on));
        } else {
        	bookmark.setImageResource(ResourceConverter.convertId(R.drawable.wn_list_bookmark_off));
        }
		// A final int copy that the bookmark listeners below capture.
		final int shisetuId_ = Integer.parseInt(shisetuId);
        // Swaps only between the pressed and normal images for the current bookmark state, reading
        // that state fresh from the database at each event; returning false lets the click
        // listener still fire.
        bookmark.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motion) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
                SQLiteDatabase db = helper.getReadableDatabase();
                // ターゲットが押された
                ImageView iv = (ImageView) v;
                if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                	if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, shisetuId_, db)) {
                		iv.setImageResource(ResourceConverter
        						.convertId(R.drawable.list_bookmark_on_tap));
                    } else {
                    	iv.setImageResource(ResourceConverter
                    			.convertId(R.drawable.wn_list_bookmark_off_tap));
                    }
                } else {
                    if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, shisetuId_, db)) {
                    	iv.setImageResource(ResourceConverter
    							.convertId(R.drawable.list_bookmark_on));
                    } else {
                    	iv.setImageResource(ResourceConverter
                    			.convertId(R.drawable.wn_list_bookmark_off));
                    }
                }
                db.close();
                return false;
            }
        });
        // The image is first flipped to the opposite of the stored state, and then updateBookmark
        // toggles the stored state to match.
        bookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
                SQLiteDatabase db = helper.getReadableDatabase();
                ImageView iv = (ImageView) v;
                if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, shisetuId_, db)) {
                	iv.setImageResource(ResourceConverter
                			.convertId(R.drawable.wn_list_bookmark_off));
                } else {
                	iv.setImageResource(ResourceConverter
    						.convertId(R.drawable.list_bookmark_on));
                }
                BookmarkOther.updateBookmark(BookmarkOther.TYPE_SHISETU, shisetuId_, db);
                Common.setRefreshForBookmark(activity);
                
                // The state is read back after the update, so the hook receives true right after
                // adding and false right after removing.
                boolean isBookmarked = BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, shisetuId_, db);
                onChangeRegDelState(isBookmarked);

                db.close();
            }
        });
        
        if (webUrl == null || "".equals(webUrl)) {
        	// Webアイコン使用不可
    		showWeb.setEnabled(false);
    		showWeb.setClickable(false);
    		showWeb.setImageResource(ResourceConverter.convertId(R.drawable.bm_wn_info_gray_list));
        } else {
	        showWeb.setEnabled(true);
	        showWeb.setClickable(true);
	        showWeb.setImageResource(ResourceConverter.convertId(R.drawable.wn_list_info));
	        // The URL is kept in the view tag, so the click listener opens the link of this row.
	        showWeb.setTag(webUrl);
	        showWeb.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent motion) {
	                // ターゲットが押された
	                ImageView iv = (ImageView) v;
	                if (motion.getAction() == MotionEvent.ACTION_DOWN) {
	                	iv.setImageResource(ResourceConverter
								.convertId(R.drawable.wn_list_info_tap));
	                } else {
	                	iv.setImageResource(ResourceConverter
								.convertId(R.drawable.wn_list_info));
	                }
	                
	                // Returning false leaves the click to the click listener.
	                return false;
	            }
	        });
	        showWeb.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	
	                Uri uri = Uri.parse(v.getTag().toString());
	                Intent i = new Intent(Intent.ACTION_VIEW, uri);
	                activity.startActivity(i);
            
	            }
	        });
		}

		// Navigation is disabled only when both coordinates are missing; if just one is present,
		// the button stays enabled.
		if ((latitude == null || "".equals(latitude))
				&& (longitude == null || "".equals(longitude))) {
			// ナビ機能無効
			showMap.setEnabled(false);
		} else {
			showMap.setEnabled(true);
		}
    	// The tag holds a map directions URL whose destination is the facility's coordinates; when
    	// the current location is known, it is added as the start point.
    	if (myPoint_ == null) {
	        showMap.setTag(String.format("https://maps.google.com/maps?daddr=%s,%s",
					latitude, longitude));
    	} else {
	        showMap.setTag(String.format("https://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", Double.toString(myPoint_.getLatitude()),
	        		Double.toString(myPoint_.getLongitude()), latitude, longitude));
    	}
		
        showMap.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motion) {
                // ターゲットが押された
                ImageView iv = (ImageView) v;
                if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                	iv.setImageResource(ResourceConverter
							.convertId(R.drawable.wn_list_navi_tap));
                } else {
                	iv.setImageResource(ResourceConverter
							.convertId(R.drawable.wn_list_navi));
                }
                return false;
            }
        });
        showMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// パーミッションをチェック
    			if (!PermissionUtils.checkLocation(activity)) {
    				// パーミッションが許可されていない
    				showPermissionErrorDialog();
    				return;
    			}
            	
            	// When Common.isAllowedGPS returns false, a dialog with the position-setting title
            	// and detail is shown instead of the map.
            	if (Common.isAllowedGPS(activity)) {
	                Intent iMap = new Intent();
	                iMap.setAction(android.content.Intent.ACTION_VIEW);
	                iMap.setData(Uri.parse(v.getTag().toString()));
	                activity.startActivity(iMap); 
	                
            	} else {
            		Common.showDialog(activity, activity.getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle)),
            				activity.getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail)));
            	}
            }
        });
        
        LinearLayout shisetuLL = (LinearLayout) vi.findViewById(R.id.shisetuListRow);
    	// Minimum row height is scaled through Common.scale: 180 for restaurants, 145 for traffic,
    	// and 160 for every other category.
    	if (category == RESTAURANT) {
        	shisetuLL.setMinimumHeight(Common.scale(activity, 180));
    	} else if (category == TRAFFIC) {
        	shisetuLL.setMinimumHeight(Common.scale(activity, 145));
    	} else {
    		shisetuLL.setMinimumHeight(Common.scale(activity, 160));
    	}
        
        return vi;
    }

    
    /**
     * パーミッションエラーダイアログを表示
     */
    private void showPermissionErrorDialog() {
		// Uses the same detail text as the position-setting dialog, with an empty title.
		Common.showDialog(activity, "", activity.getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail)));
	}
    
	//お気に入り登録・削除変更時アクション（デフォルトでは何もしない）
	//@param isRegistered true:登録直後, false:削除直後
	protected void onChangeRegDelState(boolean isRegistered) {
	}

}
