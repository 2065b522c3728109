/*
 * Exercises the my-cars screens against the test backend. It covers the list with its banner and
 * add footer, adding a car through the brand, model, size and province pickers, and a new user's
 * first car. It also covers the plate and brand checks and the detail screen's set-default, delete
 * and edit actions. Screens are built by hand from the intents their openers start, and pickers
 * hand results back through receiveResult as the system would. Native graphics and a fixed small
 * screen give real measurements. Most helpers spin the main looper until the asynchronous loads
 * show rows.
 */
package com.valmero.bitmore.activities.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My cars: the list, adding (with its pickers), the first car, the detail's actions and editing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h400dp")
public class CarScreensTest extends AppTest {

    /** A phone the seed does not know: it logs in with is_reg 1 and no car. */
    private static final String NEW_PHONE = "13900000001";

    @Test
    public void listShowsCarsBannerAndAddFooter() {
        logIn();
        CarActivity cars = openCars();
        View row = rowWith(cars, R.id.rv, "奥迪");
        assertEquals("中型车  轿车", text(row, R.id.car_type_tv));
        assertEquals("行驶里程：12800km", text(row, R.id.car_mileage_tv));
        ViewGroup plate = row.findViewById(R.id.plat_ll);
        // The plate is shown one character per cell, so the seven-character 沪A12345 gives seven
        // children.
        assertEquals(7, plate.getChildCount());
        assertEquals("沪", text(plate.getChildAt(0), R.id.title_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.default_tv).getVisibility());
        assertEquals(View.GONE, cars.findViewById(R.id.empty_llayout).getVisibility());
        // The banner shows the car ads' picture (240x120 from the backend), not the 150x50 placeholder.
        ViewPager pages = (ViewPager) ((ViewGroup) cars.findViewById(R.id.banner_vp)).getChildAt(0);
        waitFor("car ads", () -> pages.getAdapter().getCount() == 1);
        // The backend picture is 240x120, a 2:1 ratio the 150x50 placeholder (3:1) never has. The
        // wait therefore ends only once the real picture has loaded.
        waitFor("ad picture", () -> {
            Drawable d = ((ImageView) pages.getChildAt(0)).getDrawable();
            return d != null && d.getIntrinsicWidth() == 2 * d.getIntrinsicHeight();
        });
        cars.findViewById(R.id.add_car_view).performClick();
        assertEquals(AddCarActivity.class.getName(), shadowOf(cars).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyListRetriesAndPullRefreshes() {
        logInNew();
        CarActivity cars = Robolectric.buildActivity(CarActivity.class).setup().get();
        View empty = cars.findViewById(R.id.empty_llayout);
        waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        // The count includes the add-car footer, so an empty list counts 1, one car counts 2 and
        // two cars count 3.
        assertEquals(1, adapter(cars).getItemCount());
        // The car is created behind the screen's back, so only the retry click can bring it into
        // the list.
        createCar("粤B12345", "0");
        empty.performClick();
        waitFor("car after retry", () -> adapter(cars).getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        createCar("粤B54321", "0");
        // Drags the refresh layout down so the list reloads.
        pull(cars.findViewById(R.id.srlayout));
        waitFor("car after pull", () -> adapter(cars).getItemCount() == 3);
    }

    @Test
    public void addCarWithPickersProvinceAndDefaultOff() {
        logIn();
        CarActivity cars = openCars();
        cars.findViewById(R.id.add_car_view).performClick();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class, shadowOf(cars).getNextStartedActivity()).setup().get();

        pickBrand(add, "宝马");
        assertEquals("宝马", text(add, R.id.choose_car_tv));

        // pick answers the picker's title: the model and size rows open the same picker screen
        // under different titles.
        assertEquals("选择车型", pick(add, R.id.choose_model_ll, "SUV"));
        assertEquals("选择尺寸", pick(add, R.id.choose_size_ll, "大型车"));
        assertEquals("SUV", text(add, R.id.choose_model_tv));
        assertEquals("大型车", text(add, R.id.choose_size_tv));

        add.findViewById(R.id.city_choose_tv).performClick();
        PopupWindow provinces = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View grid = provinces.getContentView();
        // The popup is not laid out in the test, so it is measured by hand before its cells can be
        // found and clicked.
        layout(grid);
        withText(grid, "粤").performClick();
        assertFalse(provinces.isShowing());
        assertEquals("粤", text(add, R.id.city_choose_tv));

        ((EditText) add.findViewById(R.id.plat_num_et)).setText("B88888");
        // Clicking moren_tv here leads to the saved car having if_default 0, as checked below.
        add.findViewById(R.id.moren_tv).performClick();
        // confirm is called directly, with null for its view argument.
        add.confirm(null);
        waitFor("added", add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject car = car(PHONE, "粤B88888");
        assertEquals("宝马", car.get("brand_name").getAsString());
        assertEquals("SUV", car.get("model_name").getAsString());
        assertEquals("大型车", car.get("sizes_name").getAsString());
        assertEquals(0, car.get("if_default").getAsInt());

        // Back on the list, the new car is there.
        carsController.pause().resume();
        // The pause and resume let the list reload: the seeded car, the new car and the footer
        // make 3.
        waitFor("car in list", () -> adapter(cars).getItemCount() == 3);
        rowWith(cars, R.id.rv, "宝马");
    }

    /**
     * The shorter h320dp height keeps every row from fitting at once, so the jump can change the
     * first visible row.
     */
    @Test
    @Config(qualifiers = "h320dp")
    public void brandIndexJumpsToItsGroup() {
        logIn();
        ChooseBrandActivity brands = Robolectric.buildActivity(ChooseBrandActivity.class).setup().get();
        RecyclerView list = brands.findViewById(R.id.brand_rv);
        rowWith(brands, R.id.brand_rv, "奥迪");
        // Index 1 is B on the side bar.
        touchLetter(brands.findViewById(R.id.sidebar), 1);
        // Lets the scroll the touch asked for run before positions are read.
        idleLayout();
        // Groups A (1 brand), B (2), D (1): B's header is the third row.
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // The first attached child is B's header, a plain text view.
        assertEquals("B", text(list.getChildAt(0)));
    }

    @Test
    public void badPlateShowsItsError() {
        logInNew();
        AddCarFirstActivity first = Robolectric.buildActivity(AddCarFirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.plat_num_et)).setText("B8O8");
        first.confirm(null);
        // Runs the posted toast before it is read.
        idle();
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        assertEquals(0, backend.cars(NEW_PHONE).size());
    }

    @Test
    public void missingBrandShowsItsError() {
        logIn();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.plat_num_et)).setText("B88888");
        add.confirm(null);
        idle();
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The backend still holds only the one seeded car.
        assertEquals(1, backend.cars(PHONE).size());
    }

    @Test
    public void firstCarThenParkingList() {
        logInNew();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When main starts, the new user is sent to the first-car screen. started also skips past
        // the other screens main opens.
        AddCarFirstActivity first = Robolectric.buildActivity(AddCarFirstActivity.class,
                started(main, AddCarFirstActivity.class)).setup().get();
        pickBrand(first, "大众");
        pick(first, R.id.choose_model_ll, "MPV");
        pick(first, R.id.choose_size_ll, "小型车");
        ((EditText) first.findViewById(R.id.plat_num_et)).setText("C66666");
        first.confirm(null);
        String message = "爱车添加成功，是否马上停车到位？";
        Dialog dialog = waitForDialog(message);
        // Adding the first car moves the stored user from is_reg 1 to 2.
        assertEquals(2, UserStore.getUserInfo().getIs_reg());
        // Only C66666 was typed, yet the saved plate is 京C66666, carrying the province shown on
        // that screen.
        JsonObject car = car(NEW_PHONE, "京C66666");
        assertEquals("大众", car.get("brand_name").getAsString());
        assertEquals("MPV", car.get("model_name").getAsString());
        assertEquals("小型车", car.get("sizes_name").getAsString());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(ParkingListActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void setOtherCarDefaultGoesHome() {
        logIn();
        // Passing "0" keeps the seeded 沪A12345 as default, so this car's detail offers the
        // set-default row.
        createCar("粤B12345", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CarActivity cars = openCars(main);
        CarDetailActivity detail = openDetail(cars, "粤B12345");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.setting_default_ll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.default_tv).getVisibility());
        detail.findViewById(R.id.setting_default_ll).performClick();
        waitFor("set default", detail::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, car(PHONE, "粤B12345").get("if_default").getAsInt());
        assertEquals(0, car(PHONE, "沪A12345").get("if_default").getAsInt());
        // Setting a default finishes both detail and list and puts main on its home tab.
        assertTrue(cars.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.main_home_rbtn)).isChecked());
    }

    @Test
    public void deleteOtherCar() {
        logIn();
        createCar("粤B12345", "0");
        CarDetailActivity detail = openDetail(openCars(), "粤B12345");
        // For a car that is not the default the action row reads delete, while the default car's
        // row reads edit (see editDefaultCar).
        assertEquals("删除车辆", text(detail, R.id.delete_tv));
        detail.findViewById(R.id.delete_ll).performClick();
        waitFor("deleted", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(car(PHONE, "粤B12345"));
    }

    @Test
    public void editDefaultCar() {
        logIn();
        CarDetailActivity detail = openDetail(openCars(), "沪A12345");
        assertEquals("修改信息", text(detail, R.id.delete_tv));
        detail.findViewById(R.id.delete_ll).performClick();
        // The edit screen is started for a result, so its intent comes from the for-result queue.
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditCarActivity edit = Robolectric.buildActivity(EditCarActivity.class, editIntent).setup().get();
        assertEquals("沪", text(edit, R.id.city_choose_tv));
        assertEquals("A12345", text(edit, R.id.plat_num_et));
        assertEquals("奥迪", text(edit, R.id.choose_car_tv));
        assertEquals("中型车", text(edit, R.id.choose_size_tv));

        pick(edit, R.id.choose_model_ll, "MPV");
        ((EditText) edit.findViewById(R.id.plat_num_et)).setText("D77777");
        edit.confirm(null);
        waitFor("updated", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Hands the edit screen's result back to detail, which then shows the new model and plate.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("MPV", text(detail, R.id.car_type_tv));
        assertEquals("沪D77777", text(detail, R.id.car_plate_tv));
        JsonObject car = car(PHONE, "沪D77777");
        assertEquals("MPV", car.get("model_name").getAsString());
        assertEquals("奥迪", car.get("brand_name").getAsString());
    }

    // ---- helpers ----

    private ActivityController<CarActivity> carsController;

    /**
     * Builds a fresh main screen and goes to my cars from it.
     */
    private CarActivity openCars() {
        return openCars(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Mine tab → "my cars", as the user gets there. */
    private CarActivity openCars(MainActivity main) {
        main.findViewById(R.id.main_mine_rbtn).performClick();
        // Lets the tab switch run so the mine page's entry exists before it is clicked.
        idle();
        main.findViewById(R.id.mine_car_ll).performClick();
        carsController = Robolectric.buildActivity(CarActivity.class, started(main, CarActivity.class)).setup();
        CarActivity cars = carsController.get();
        // Waits for more than the footer alone, which means at least one car row.
        waitFor("car list", () -> adapter(cars).getItemCount() > 1);
        return cars;
    }

    /** The latest screen of that class the activity started (it also starts others, e.g. settings). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Drains the whole queue and keeps the last match; fails when no screen of that class was
        // started.
        Intent found = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull(screen.getSimpleName() + " started", found);
        return found;
    }

    private CarDetailActivity openDetail(CarActivity cars, String plate) {
        // Each plate cell holds one character, so waiting for the province character (粤 for
        // 粤B12345) waits until car rows are laid out.
        rowWith(cars, R.id.rv, plate.substring(0, 1));
        RecyclerView rv = cars.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            ViewGroup cells = row.findViewById(R.id.plat_ll);
            StringBuilder shown = new StringBuilder();
            // Rows without plate cells, such as the footer, give null cells and an empty string.
            for (int c = 0; cells != null && c < cells.getChildCount(); c++) {
                shown.append(text(cells.getChildAt(c), R.id.title_tv));
            }
            // Joins the cells back into the plate (粤, B, 1, 2, 3, 4, 5 becomes 粤B12345) and clicks
            // the row that matches.
            if (shown.toString().equals(plate)) {
                row.performClick();
            }
        }
        // The next started intent is the detail screen that the row click opened.
        Intent next = shadowOf(cars).getNextStartedActivity();
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, next).setup().get();
        assertEquals(plate, text(detail, R.id.car_plate_tv));
        return detail;
    }

    private void logInNew() {
        // Logs the unseeded phone in straight through the backend and stores the user as the app
        // does, skipping the log-in screen.
        UserInfo user = JsonUtils.fromJson(backend.logIn(NEW_PHONE), UserInfo.class);
        UserStore.saveUserInfo(user);
        assertEquals(1, user.getIs_reg());
    }

    /** Adds a car for the stored user through the app's client, as another device would. */
    private void createCar(String plate, String isDefault) {
        // Brand, model and size ids are fixed, and if_default is sent as the given string.
        post("app/autos/creates", form("brand_id", "3", "models_id", "2", "sizes_id", "1",
                "plate_no", plate, "if_default", isDefault));
    }

    /**
     * Answers null when the phone has no car with that plate; deleteOtherCar relies on this.
     */
    private JsonObject car(String phone, String plate) {
        for (JsonElement c : backend.cars(phone)) {
            if (plate.equals(c.getAsJsonObject().get("plate_no").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the brand picker from the screen's brand row and picks the brand. */
    private void pickBrand(Activity opener, String brand) {
        opener.findViewById(R.id.choose_car_ll).performClick();
        // The brand screen is started for a result, so its intent comes from the for-result queue.
        Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
        choose(opener, Robolectric.buildActivity(ChooseBrandActivity.class, intent).setup().get(), R.id.brand_rv, brand, intent);
    }

    /** Opens the picker ChooseModelActivity from the row, picks the text, hands the result back; answers its title. */
    private String pick(Activity opener, int rowId, String choice) {
        opener.findViewById(rowId).performClick();
        Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
        ChooseModelActivity picker = Robolectric.buildActivity(ChooseModelActivity.class, intent).setup().get();
        choose(opener, picker, R.id.displacement_rv, choice, intent);
        // The title is read after the choice, from the finished picker.
        return text(picker, R.id.base_title_tv);
    }

    /**
     * Waits for the choice row, clicks its clickable ancestor and checks that the picker finished
     * itself. It then passes the picker's result code and intent to the opener under the intent
     * that started it.
     */
    private void choose(Activity opener, Activity picker, int listId, String choice, Intent intent) {
        rowWith(picker, listId, choice);
        withText(picker.findViewById(listId), choice).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(opener).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until the list shows a row holding the text; answers the row. */
    private View rowWith(Activity activity, int listId, String text) {
        RecyclerView rv = activity.findViewById(listId);
        // A one-element array lets the lambda hand the row out.
        View[] found = new View[1];
        waitFor("row " + text, () -> {
            // Runs pending layout on each try, since rows appear only once the adapter's data has
            // been laid out.
            idleLayout();
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (find(rv.getChildAt(i), text) != null) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The nearest view that handles clicks around the text. */
    private static View withText(View root, String text) {
        View view = find(root, text);
        // Climbs from the text view to the first ancestor with a click listener, which is the row
        // or cell that takes the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the given text;
        // partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View view) {
        // Width is exactly 1080 and height at most 1920, so the popup takes its natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void idleLayout() {
        // Runs the main looper's tasks due within the next 50 ms, which covers posted layout and
        // scroll passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger on the letter of the side bar (0 = A, 1 = B, ...). */
    private static void touchLetter(View sideBar, int index) {
        // The bar is split into 27 equal slots, and the touch lands mid-slot: on a 270-pixel bar,
        // index 1 gives y = 270 × 1.5 / 27 = 15.
        float y = sideBar.getHeight() * (index + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at x 5, both with the same time stamp.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** A finger drags the list down from its top. */
    private static void pull(View refreshLayout) {
        long now = SystemClock.uptimeMillis();
        int x = refreshLayout.getWidth() / 2;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty moves, 30 pixels apart from y 30 to 600, each stamped y ms after the down, make a
        // steady drag.
        for (int y = 30; y <= 600; y += 30) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up at 600 comes 100 ms after the last move and ends the drag.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    private static RecyclerView.Adapter adapter(CarActivity cars) {
        return ((RecyclerView) cars.findViewById(R.id.rv)).getAdapter();
    }

    /**
     * Casts without checking, so the view must be a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
