/*
 * Checks the parking tab against the test backend; it shows the nearest lot's name, distance,
 * banners and spot list. openParkingTab opens the main screen at a place and keeps it in the main
 * field, so later intent checks are read from that screen. MapHost is prepended to Glide's
 * registry so that lot 1's map picture loads from bytes made in the test, and the banner's shape
 * can be checked. The last test hosts the fragment alone in a bare activity to see an empty
 * nearest-lot answer.
 */
package com.valmero.bitmore.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.JsonElement;
import com.valmero.bitmore.LotFlowTest;
import com.valmero.bitmore.activities.ParkingCarActivity;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.activities.map.image.ShowMapActivity;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class ParkingFragmentTest extends LotFlowTest {

    private MainActivity main;

    /** Opens the parking tab of the main screen at the place; answers the tab's view. */
    private View openParkingTab(double[] place) {
        main = openMain(place);
        return parkingTab(main);
    }

    private static RecyclerView spots(View tab) {
        return tab.findViewById(R.id.right_rv);
    }

    @Test
    public void parkingTabListsTheNearestLotsSpotsAndOpensAFreeOne() {
        View tab = openParkingTab(AT_LOT_3);
        // Lot 3 lists two spots, and the first one is C01.
        waitFor("spots", () -> spots(tab).getAdapter().getItemCount() == 2);
        assertEquals("外滩滨江停车场", text(tab, R.id.parking_name_tv));
        assertEquals("0.00", text(tab, R.id.parking_distance_tv));
        assertEquals(3, ((ViewPager) tab.findViewById(R.id.banner_vp)).getAdapter().getCount());
        assertEquals("C01", text(row(spots(tab), 0), R.id.food_tv));

        // A tap on a free spot hands that spot, with its lot name, to the parking screen.
        row(spots(tab), 1).findViewById(R.id.root_view).performClick();
        ParkingLocation spot = (ParkingLocation) next(main, ParkingCarActivity.class).getSerializableExtra("parkingLocationBean");
        assertEquals("C02", spot.getName());
        assertEquals("外滩滨江停车场", spot.getPark_name());

        // Another driver takes C01: the list shows it busy and it can't be opened.
        backend.addOrder("13900000001", 301, 2, 0);
        ((BGARefreshLayout) tab.findViewById(R.id.srlayout)).beginRefreshing();
        // After another user's order on lot 3 and a refresh, the first spot shows as busy, and a
        // tap on it only raises a toast.
        waitFor("busy spot", () -> "使用中".equals(text(row(spots(tab), 0), R.id.status_tv)));
        row(spots(tab), 0).findViewById(R.id.root_view).performClick();
        assertEquals("车位暂时不能使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapShowsTheLotFullScreenAndMoreOpensTheLotList() {
        View tab = openParkingTab(AT_LOT_1);
        // Three spots show that lot 1's data has arrived before the map is opened.
        waitFor("spots", () -> spots(tab).getAdapter().getItemCount() == 3);
        tab.findViewById(R.id.map_tv).performClick();
        ShowMapActivity map = open(main, ShowMapActivity.class);
        assertEquals("人民广场智能停车场", text(map, R.id.parking_name_tv));
        assertEquals("距您0.00km", text(map, R.id.parking_distance_tv));
        map.findViewById(R.id.banner_iv).performClick();
        // A tap on the map picture opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tab.findViewById(R.id.more_tv).performClick();
        next(main, ParkingListActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapPictureFillsTheBannersWidthInItsOwnShape() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1000 by 500 picture has a 2:1 shape, so the banner's height must be half its width; a
        // 720 px wide banner, for example, must be 360 px high.
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Prepending puts MapHost ahead of Glide's own string loaders, so it is asked first for
        // every string model.
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry()
                .prepend(String.class, InputStream.class, new MapHost(png.toByteArray()));
        View tab = openParkingTab(AT_LOT_1);
        waitFor("spots", () -> spots(tab).getAdapter().getItemCount() == 3);
        tab.findViewById(R.id.map_tv).performClick();
        ImageView banner = open(main, ShowMapActivity.class).findViewById(R.id.banner_iv);
        waitFor("the map picture", () -> banner.getDrawable() != null);
        assertEquals(banner.getWidth() / 2, banner.getLayoutParams().height);
    }

    /** The image host of lot 1's map picture, answering the picture it was given. */
    private static class MapHost implements ModelLoaderFactory<String, InputStream>, ModelLoader<String, InputStream>,
            DataFetcher<InputStream> {
        /**
         * The PNG bytes given to every load this host handles.
         */
        private final byte[] picture;

        MapHost(byte[] picture) {
            this.picture = picture;
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
            // One object acts as factory, loader and fetcher, so the factory hands out itself.
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
            // The URL is used as the cache key.
            return new LoadData<>(new ObjectKey(model), this);
        }

        @Override
        public boolean handles(String model) {
            // Only URLs ending in lot 1's picture path are claimed; other strings go on to Glide's
            // usual loaders.
            return model.endsWith("/data/upload/img/sdrgzncyy/1.jpg");
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            // Each fetch gets a new stream over the same bytes, so repeated loads start from the
            // first byte.
            callback.onDataReady(new ByteArrayInputStream(picture));
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // The data is reported as remote, as a downloaded picture would be.
            return DataSource.REMOTE;
        }
    }

    @Test
    public void emptyNoticeGoesAwayWhenSpotsComeBack() {
        // Giving every spot of lot 1 an owner leaves the tab with nothing to list, so the empty
        // notice appears.
        for (JsonElement spot : backendSpotsOfLot1()) {
            spot.getAsJsonObject().addProperty("owner", "13900000001");
        }
        View tab = openParkingTab(AT_LOT_1);
        View empty = tab.findViewById(R.id.empty_llayout);
        waitFor("empty notice", () -> empty.getVisibility() == View.VISIBLE);

        // The owners are removed again, and then a tap on the notice reloads the list; three spots
        // come back and the notice is hidden.
        for (JsonElement spot : backendSpotsOfLot1()) {
            spot.getAsJsonObject().remove("owner");
        }
        empty.performClick();
        waitFor("spots", () -> spots(tab).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void noNearestLotLeavesTheTabWithoutALot() {
        logIn();
        backend.answerEmpty("app/home/nearest");
        // The fragment is added on its own to a bare activity, so the result does not depend on
        // the main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ParkingFragment parking = new ParkingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parking).commitNow();
        // The wait for the request and the settle let the empty answer be handled before the name
        // is read.
        waitFor("the nearest lot", () -> backend.calls("app/home/nearest") > 0);
        settle();
        assertEquals("", text(parking.getView(), R.id.parking_name_tv));
    }

    private Iterable<JsonElement> backendSpotsOfLot1() {
        // Returns lot 1's spots as JSON elements, which the tests edit in place before the tab
        // loads them.
        return backend.lot(1).getAsJsonArray("spots");
    }
}
