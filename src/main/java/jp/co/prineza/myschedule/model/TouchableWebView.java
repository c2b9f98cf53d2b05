/*
 * A WebView that turns a short tap into a lookup of a rectangular region on a floor map, then
 * opens a screen for the region it finds. onTouchEvent remembers where the finger went down. On
 * lift, if the finger stayed within 10 pixels on both axes, it converts the down point to content
 * coordinates using the scroll offset and mCurrentScale. touchedAction then queries
 * mst_kaijo_zahyo for a rectangle on zumenId_ that contains that point. The mapping divides by
 * mCurrentScale, so setCurrentScale has to follow the page zoom for taps to hit the right
 * rectangle.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchableWebView extends WebView {
	  private static final float RATE = 1.0F;

	  private Activity activity_;
	  private int zumenId_;
	  private boolean nextIsZumen_;

	  /**
	   * Down point (x1,y1) and lift point (x2,y2) in view pixels; only the down point is mapped
	   * into content coordinates.
	   */
	  private int x1 = 0;
	  private int y1 = 0;
	  private int x2 = 0;
	  private int y2 = 0;

	  private boolean isKaijoList_ = false;
	  /**
	   * Set to true by touchedAction when a region matched; nothing in this class sets it back to
	   * false.
	   */
	  private boolean isMoving_ = false;
	  protected float mCurrentScale;

	  public TouchableWebView(Context context, int zumenId, boolean nextIsZumen) {
	    super(context);
	    // The cast requires an Activity context; any other Context throws ClassCastException here.
	    activity_ = (Activity)context;
	    zumenId_ = zumenId;
	    nextIsZumen_ = nextIsZumen;
	    mCurrentScale = RATE;
	  }

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	      x1 = (int) event.getX();
	      y1 = (int) event.getY();
	      break;
	    case MotionEvent.ACTION_UP:
	      x2 = (int) event.getX();
	      y2 = (int) event.getY();

	      // Tap test example: down at (100,200), up at (108,195) gives differences 8 and 5, both
	      // under 10. With scrollX 50 and scale 2.0, x becomes (100+50)/2.0*1.0 = 75.
	      if (Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10) {
	    	  int x = (int)((x1 + getScrollX())/mCurrentScale * RATE);
	    	  int y;
	    	  if(zumenId_ == 0){
	    		  y = (int)((y1 + getScrollY())/mCurrentScale *  RATE);
	    	  }else{
	    		  y = (int)((y1 + getScrollY())/mCurrentScale *  RATE);
	    	  }
	        touchedAction(x, y);
	      }
	      break;
	    case MotionEvent.ACTION_MOVE:
	    	// In list mode a move returns false before reaching super, so the WebView never
	    	// receives the drag.
	    	if (isKaijoList_){
	    		return false;
	    	}
	    	break;
	    }
	    return super.onTouchEvent(event);
	  }

	  protected void touchedAction(int x, int y) {
	    String xString = Integer.toString(x);
	    String yString = Integer.toString(y);

	    // A new helper and database are opened on every tap, and the cursor and database are
	    // closed after the lookup.
	    SQLiteDatabase db = new MySQLiteOpenHelper(activity_).getReadableDatabase();
	    // Bounds are inclusive, so a point on an edge matches. If rectangles overlap, only the
	    // first returned row is used.
	    Cursor cursor = db.query("mst_kaijo_zahyo",
	        new String[] {"fk_mst_kaijo"},
	        "zumen_no=? AND x1<=? AND ?<=x2 AND y1<=? AND ?<=y2",
	        new String[] {Integer.toString(zumenId_), xString, xString, yString, yString},
	        null, null, null);
	    if (cursor.moveToNext()) {
	        setMoving(true);

	        int kaijoNo = cursor.getInt(0);
	        Intent intent;
	        // The extras differ in key and type: the image screen gets an Integer under "zumenId",
	        // and the list screen gets a String under "kaijoNo".
	        if (activity_ instanceof KaijoList2Activity) {
	          intent = new Intent(activity_,KaijoKaisaiSessionImageActivity.class);
	          intent.putExtra("zumenId", Integer.valueOf(kaijoNo));
	          activity_.startActivity(intent);
	        } else {
	          intent = new Intent(activity_, KaijoKaisaiSessionListActivity.class);
	          intent.putExtra("kaijoNo", Integer.toString(kaijoNo));
	          activity_.startActivity(intent);
	        }
	    }
	    cursor.close();
	    db.close();
	  }

	  public void setKaijoList(boolean isKaijoList) {
	    isKaijoList_ = isKaijoList;
	  }

	  public boolean isMoving() { return isMoving_; }
	  public void setMoving(boolean isMoving) { isMoving_ = isMoving; }

	  public void setCurrentScale(float scale) {this.mCurrentScale = scale;}
}
