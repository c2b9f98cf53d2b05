/*
 * Shows a series of introduction images in a ViewPager, with a page marker and left, center and
 * right buttons that follow the selected page. onCreate reads the mode extra and any saved page,
 * then picks the image list by the current language. onStart builds the pager, adapter and page
 * listener, and onStop tears them down, storing the page the pager was on so the next onStart
 * resumes there. Skip, close, next on the last page and the back key each set the
 * introduction-displayed flag for the current event code, so isFirstLaunch returns false
 * afterwards.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import jp.co.braretro.capagemarker.CAPageMarkerView;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.fragment.IntroductionFragment;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class IntroductionActivity extends AppVerCheckBaseActivity {
    /** 遷移元から渡す変数名 */
    private static final String INTENT_MODE = "mode";
    /**
     * onCreate treats 0 as "no mode given", so these values must stay nonzero.
     */
    public static final int MODE_LANGUAGE_CHANGE = 1;   // 言語変更ボタンつき
    public static final int MODE_NO_LANGUAGE_CHANGE = 2;   // 言語変更ボタンつきではない

    /** 保存する変数名 */
    private final String CC_KEY_CURRENT_PAGE = "current_page";

    /**
     * Held so removeViewPager can remove the same listener instance that setViewPager added.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    private List<Integer> mImageResList;
    /**
     * Page the pager is set to when it is rebuilt. onPageSelected does not update it; it is read
     * back from the pager only in removeViewPager, and restored from saved state in onCreate.
     */
    private int mCurrentPage;
    private int mMode;

    /**
     * The mode should be one of the MODE_ constants. Passing 0, like passing nothing, ends up as
     * MODE_NO_LANGUAGE_CHANGE.
     */
    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, IntroductionActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        return intent;
    }

    private static int getConvRes(int id) {
        return ResourceConverter.convertId(id);
    }

    /**
     * Returns true only when an event code exists and its stored introduction-displayed value is
     * 0. With an empty event code it returns false, so callers then never set the flag either.
     */
    public static boolean isFirstLaunch(Context context) {
        String eventCode = EventUtils.getEventCode(context);
        if (StringUtils.isEmpty(eventCode)) {
            return false;
        }

        return (TrnEvent.getIntroductionDisplayed(context, eventCode) == 0);
    }

    /**
     * Stores 1 for the current event code so later isFirstLaunch calls return false. Does nothing
     * when there is no event code.
     */
    private static void finishFirstLaunch(Context context) {
        String eventCode = EventUtils.getEventCode(context);
        if (StringUtils.isEmpty(eventCode)) {
            return;
        }

        TrnEvent.setIntroductionDisplayed(context, eventCode, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.introduction_view);
        ViewUtils.setStatusBarBackground(this, ContextCompat.getColor(this, android.R.color.black));

        // The language is applied before constructImageResList and the button texts read it.
        ResourceConverter.setLanguageFromPreferences(this);

        Bundle bundle = getIntent().getExtras();

        mMode = 0;
        if (bundle != null) {
            // getInt returns 0 when the extra is missing, which the check below handles the same
            // as having no bundle.
            mMode = bundle.getInt(INTENT_MODE);
        }
        // モード未指定の場合は言語変更ボタンなし
        if (mMode == 0) {
            mMode = MODE_NO_LANGUAGE_CHANGE;
        }

        mCurrentPage = 0;
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(CC_KEY_CURRENT_PAGE);
        }

        mImageResList = constructImageResList();

        setButtonAction();

        CAPageMarkerView pageMarker = findViewById(R.id.pageMaker);
        if (pageMarker != null) {
            // The marker count and the adapter's getCount both come from mImageResList, so markers
            // and pages stay one to one.
            pageMarker.setNumberOfMarker(mImageResList.size());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        setViewPager();
    }

    @Override
    protected void onStop() {
        super.onStop();

        removeViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mImageResList = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        outstate.putInt(CC_KEY_CURRENT_PAGE, mCurrentPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックキー押下時
        if (keyCode == KeyEvent.KEYCODE_BACK && isFirstLaunch(this)) {
            finishFirstLaunch(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setViewPager() {
        ViewPager pager = findViewById(R.id.pager);
        // A new adapter is created on every onStart because removeViewPager sets the adapter to
        // null in onStop.
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), mImageResList));
        pager.addOnPageChangeListener(mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                setButtonText(position);

                CAPageMarkerView pageMarker = findViewById(R.id.pageMaker);
                if (pageMarker != null) {
                    pageMarker.setCurrentMarker(position);
                }
            }
        });

        // The buttons and marker are set directly for the restored page rather than waiting on
        // onPageSelected, so they match the page even if no selection callback arrives.
        pager.setCurrentItem(mCurrentPage);
        setButtonText(mCurrentPage);

        CAPageMarkerView pageMarker = findViewById(R.id.pageMaker);
        if (pageMarker != null) {
            pageMarker.setMarkerResource(R.drawable.page_marker_selector);
            pageMarker.setCurrentMarker(mCurrentPage);
        }
    }

    private void removeViewPager() {
        ViewPager pager = findViewById(R.id.pager);
        // The page is read before the adapter is removed, so the next setViewPager can restore it.
        mCurrentPage = pager.getCurrentItem();
        pager.removeOnPageChangeListener(mPageListener);
        mPageListener = null;

        pager.setAdapter(null);

        CAPageMarkerView pageMarker = findViewById(R.id.pageMaker);
        if (pageMarker != null) {
            pageMarker.setMarkerDrawable(null);
        }
    }

    private List<Integer> constructImageResList() {
        Integer[] list;
        // Both lists hold six images in the same order, so a position means the same step in
        // either language. The order does not follow the numbers in the resource names.
        if (ResourceConverter.isJa()) {
            list = new Integer[] {
                    R.drawable.img00_splash_ja,
                    R.drawable.img01_top_ja,
                    R.drawable.img05_programoverview_ja,
                    R.drawable.img03_floormap_ja,
                    R.drawable.img04_search_ja,
                    R.drawable.img02_bookmark_ja
            };
        } else {
            list = new Integer[] {
                    R.drawable.img00_splash_en,
                    R.drawable.img01_top_en,
                    R.drawable.img05_programoverview_en,
                    R.drawable.img03_floormap_en,
                    R.drawable.img04_search_en,
                    R.drawable.img02_bookmark_en
            };
        }

        // setButtonText and the right button compare positions against size() - 1 of this list.
        // With six images, index 5 is the last page.
        return Arrays.asList(list);
    }

    private void setButtonAction() {
        final TextView leftButton = findViewById(R.id.leftButton);
        // From a page above 0 this moves back one page, e.g. 3 to 2. On page 0 it toggles the
        // language and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ViewPager pager = findViewById(R.id.pager);
                int current = pager.getCurrentItem();
                if (current > 0) {
                    pager.setCurrentItem(--current);
                } else {
                    Context context = v.getContext();
                    ResourceConverter.toggleLanguage(context);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        TextView centerButton = findViewById(R.id.centerButton);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Skip: ends the introduction from any page.
                finishThisActivity();
            }
        });

        ImageView closeImage = findViewById(R.id.closeImage);
        if (closeImage != null) {
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finishThisActivity();
                }
            });
        }

        final TextView rightButton = findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ViewPager pager = findViewById(R.id.pager);
                int current = pager.getCurrentItem();
                // With six images, pages 0 to 4 advance by one. On page 5 the button finishes the
                // activity, though setButtonText hides it there.
                if (current < mImageResList.size() - 1) {
                    pager.setCurrentItem(++current);
                } else {
                    finishThisActivity();
                }
            }
        });
    }

    /**
     * Styles the buttons for a page. Page 0 gets either a hidden gray back button or, when the
     * mode and Options allow a language change, a visible blue 20dp bold button offering the other
     * language. Other pages get a gray 14dp back button. On the last page the skip and next
     * buttons are hidden and the close image is shown. A one-image list would make page 0 both the
     * first and the last page.
     */
    private void setButtonText(int position) {
        Typeface base = Typeface.DEFAULT;
        Typeface bold = Typeface.DEFAULT_BOLD;

        int color, textSize, visibility, textId;

        if (position <= 0) {
            if (mMode == MODE_NO_LANGUAGE_CHANGE || !Options.isChangeLanguage(this)) {
                color = R.color.markerGray;
                textSize = 14;
                visibility = View.INVISIBLE;
                bold = base;
                textId = R.string.ja_back;
            } else {
                color = R.color.balloonBlue;
                textSize = 20;
                visibility = View.VISIBLE;
                // Uses ja_lang_en while the language mode is Japanese and ja_lang_ja otherwise.
                textId = (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) ?
                        R.string.ja_lang_en : R.string.ja_lang_ja;
            }

        } else {
            color = R.color.markerGray;
            textSize = 14;
            visibility = View.VISIBLE;
            bold = base;
            textId = R.string.ja_back;
        }

        TextView leftButton = findViewById(R.id.leftButton);
        if (leftButton != null) {
            leftButton.setVisibility(visibility);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            leftButton.setTextColor(ContextCompat.getColor(this, color));
            leftButton.setTypeface(bold);
            // Every text id goes through ResourceConverter.convertId before setText.
            leftButton.setText(getConvRes(textId));
        }

        TextView centerButton = findViewById(R.id.centerButton);
        centerButton.setText(getConvRes(R.string.ja_skip));
        if (position >= mImageResList.size() - 1) {
            centerButton.setVisibility(View.INVISIBLE);
        } else {
            centerButton.setVisibility(View.VISIBLE);
        }

        View closeImage = findViewById(R.id.closeImage);
        if (closeImage != null) {
            closeImage.setVisibility(position >= mImageResList.size() - 1 ?
                View.VISIBLE : View.INVISIBLE);
        }

        // padding is used for the next button's top and bottom. innerShadow is computed but not
        // applied below.
        int padding = Common.scale(this, 6);
        int innerShadow = Common.scale(this, 8);
        TextView rightButton = findViewById(R.id.rightButton);
        if (rightButton != null) {

            if (position >= mImageResList.size() - 1) {

                rightButton.setVisibility(View.INVISIBLE);

            } else {

                // Horizontal padding, used only while the next button is shown.
                int h = Common.scale(this, 32);

                rightButton.setText(getConvRes(R.string.ja_next));
                rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                rightButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                rightButton.setTypeface(base);
                rightButton.setBackgroundResource(R.drawable.shape_button_intro_blue);
                rightButton.setPadding(h, padding, h, padding);
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void finishThisActivity() {
        // The flag is written only the first time. Later exits just finish.
        if (isFirstLaunch(this)) {
            finishFirstLaunch(this);
        }
        finish();
    }

    //---------- Pager Adapter ----------//

    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private List<Integer> mImageResList;

        ImagePagerAdapter(FragmentManager fm, List<Integer> imageResList) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            // Shares the activity's list, so getCount matches the marker count set in onCreate.
            mImageResList = imageResList;
        }

        @Override public Fragment getItem(int position) {
            // position is within 0 to getCount() - 1, so the get call stays inside the list.
            return IntroductionFragment.newInstance(mImageResList.get(position));
        }

        @Override public int getCount() {
            return mImageResList.size();
        }
    }
}
