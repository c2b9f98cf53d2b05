package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.eventValue;
import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.menuRows;
import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.tapMenuRow;
import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.ShisetuActivity;
import jp.co.prineza.myschedule.model.ShisetuBookmarkActivity;
import jp.co.prineza.myschedule.model.ShisetuListActivity;
import jp.co.prineza.myschedule.model.ShuhenMapActivity;
import jp.co.prineza.myschedule.model.VenueActivity;
import jp.co.prineza.myschedule.model.WeatherActivity;
import jp.co.prineza.myschedule.model.WebViewActivity;
import stubserver.StubServer;

/** B13 venue and area guide of the sample event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /** B13: the venue menu; the access page; a venue's map places its marker, asks for location, and bookmarks. */
    @Test
    public void venueMenuAccessPageAndVenueMap() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        // tapHome follows the home link with this URL and returns the activity of the given class.
        VenueActivity venue = ExhibitorVenueSupport.tapHome(main, "app-venues://", VenueActivity.class);
        assertEquals(Arrays.asList("アクセス", "メイン会場", "第2会場"), menuRows(venue));

        tapMenuRow(venue, "アクセス");
        WebViewActivity access = AppDriver.next(venue, WebViewActivity.class);
        assertTrue(texts(access), texts(access).contains("アクセス"));
        // The access page's text must include the walking directions.
        assertTrue(ExhibitorVenueSupport.page(ExhibitorVenueSupport.webView(access)).contains("サンプル駅から徒歩5分です。"));

        tapMenuRow(venue, "メイン会場");
        ShisetuBookmarkActivity facility = AppDriver.next(venue, ShisetuBookmarkActivity.class);
        ExhibitorVenueSupport.FakeMap map = new ExhibitorVenueSupport.FakeMap();
        // onMapReady is called directly with the FakeMap's map, so the screen works on the
        // recorded map.
        facility.onMapReady(map.map);
        assertTrue(ExhibitorVenueSupport.askedLocation(facility));
        // My location stays off until grantLocation, then turns TRUE.
        assertNull(map.myLocation);
        ExhibitorVenueSupport.grantLocation(facility);
        assertEquals(Boolean.TRUE, map.myLocation);
        assertEquals(1, map.markers.size());
        // One marker, at latitude 35.6815 within 1e-6.
        assertEquals(35.6815, map.markers.get(0).getPosition().latitude, 1e-6);
        assertEquals("サンプル国際会議場 メインホール", ((TextView) facility.findViewById(R.id.title)).getText().toString());
        assertEquals("東京都千代田区サンプル町1-1", ((TextView) facility.findViewById(R.id.textAddress)).getText().toString());

        facility.findViewById(R.id.mylistbutton).performClick();
        MyListSupport.tapPopup("ブックマーク");
        // Bookmarking adds one live row with type 2 and id 1.
        assertEquals("1", eventValue(facility, "SELECT count(*) FROM trn_bookmark_other WHERE type=2 AND id=1 AND deleted=0"));
    }

    /**
     * B13: the area guide lists weather and the categories that have facilities; the weather page;
     * a category's map places its facilities and the venues, a tapped marker shows the facility
     * and bookmarks it; the list of the category.
     */
    @Test
    public void areaGuideWeatherCategoryMapAndList() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        ShisetuActivity guide = ExhibitorVenueSupport.tapHome(main, "app-areaguide://", ShisetuActivity.class);
        // The guide lists weather first, then only the categories that have facilities.
        assertEquals(Arrays.asList("天気", "ホテル", "飲食店"), menuRows(guide));

        tapMenuRow(guide, "天気");
        WeatherActivity weather = AppDriver.next(guide, WeatherActivity.class);
        // The weather page is loaded from StubServer.baseUrl under the JSSM2027 path.
        assertEquals(StubServer.baseUrl() + "/JSSM2027/pages/weather.html",
                Shadows.shadowOf(ExhibitorVenueSupport.webView(weather)).getLastLoadedUrl());

        tapMenuRow(guide, "飲食店");
        ShuhenMapActivity area = AppDriver.next(guide, ShuhenMapActivity.class);
        ExhibitorVenueSupport.FakeMap map = new ExhibitorVenueSupport.FakeMap();
        area.onMapReady(map.map);
        assertTrue(ExhibitorVenueSupport.askedLocation(area));
        // The category's facilities come first, then the two venue markers.
        assertEquals(Arrays.asList("サンプル食堂", "カフェ・ド・サンプル", "サンプル国際会議場 メインホール", "サンプル国際会議場 会議棟"),
                map.titles());
        assertEquals("飲食店", ((TextView) area.findViewById(R.id.headertitle)).getText().toString());

        // Index 1 is カフェ・ド・サンプル in the order above; tapping it shows that facility's address.
        map.tapMarker(1);
        assertTrue(texts(area), texts(area).contains("東京都千代田区サンプル町3-4"));
        area.findViewById(R.id.mylistbutton).performClick();
        MyListSupport.tapPopup("ブックマーク");
        // Bookmarking the tapped facility adds one live row with type 2 and id 5.
        assertEquals("1", eventValue(area, "SELECT count(*) FROM trn_bookmark_other WHERE type=2 AND id=5 AND deleted=0"));

        area.findViewById(R.id.headerrighticon).performClick();
        // The header's right icon switches to ShisetuListActivity for the same category.
        ShisetuListActivity list = AppDriver.next(area, ShisetuListActivity.class);
        assertTrue(texts(list), texts(list).contains("サンプル食堂") && texts(list).contains("カフェ・ド・サンプル"));

        // The restaurants narrowed to cafés, in the list and on the map.
        list.findViewById(R.id.shosaiCategory).performClick();
        ListView kinds = ExhibitorVenueSupport.dialog().findViewById(R.id.listView);
        // Entry 3 of the kind dialog must be カフェ before it is clicked.
        assertEquals("カフェ", kinds.getAdapter().getItem(3));
        kinds.performItemClick(kinds.getAdapter().getView(3, null, kinds), 3, 3);
        // Waits, with a limit of 5, until the list shows the café after the narrowing.
        AppDriver.waitUntil(() -> texts(list).contains("カフェ・ド・サンプル"), 5);
        assertFalse(texts(list), texts(list).contains("サンプル食堂"));
        list.findViewById(R.id.headerrighticon).performClick();
        // The map opened from the narrowed list carries the narrowing over.
        ShuhenMapActivity cafes = AppDriver.next(list, ShuhenMapActivity.class);
        ExhibitorVenueSupport.FakeMap cafeMap = new ExhibitorVenueSupport.FakeMap();
        cafes.onMapReady(cafeMap.map);
        // Only the café remains among the facilities, followed by the two venues.
        assertEquals(Arrays.asList("カフェ・ド・サンプル", "サンプル国際会議場 メインホール", "サンプル国際会議場 会議棟"),
                cafeMap.titles());
    }
}
