/*
 * Robolectric tests drive the search screen against a stub API server that is started before each
 * test and stopped after it. Each test logs in and opens the screen through openSearch, then opens
 * the right-hand category sheet through openCategories. It taps rows with tap and reads the result
 * back through names, marks and childListsShown. Those readers see only the rows attached to a
 * RecyclerView at that moment, so every position-based assertion depends on what is scrolled into
 * view. The second test edits the server's Categories array in place to lengthen the list the
 * sheet loads, and later to empty it.
 */
package com.obtavel.zresale.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtavel.zresale.AppTestSupport;
import com.obtavel.zresale.R;
import com.obtavel.zresale.search.category2.CategoryDialog;
import com.obtavel.zresale.stub.ApiServer;
import com.obtavel.zresale.util.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 搜索页：输入框、返回、右侧分类栏（一级、二级、重置、无分类提示）。
 * 搜索页在应用里没有入口，登录后直接用 Intent 打开。
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Passing null takes the server's default data, which supplies the three top-level
        // categories and their children checked below.
        server = AppTestSupport.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The input takes focus with the keyboard; the category label opens the right sheet; a level-1 tap shows its children; back closes. */
    @Test
    public void searchScreenInputCategoriesAndBack() throws Exception {
        Activity search = openSearch();
        EditText input = search.findViewById(R.id.ed_search_input);
        // The input must not take focus on its own when the screen opens; focus and the soft
        // keyboard should come only from the click.
        assertFalse(input.hasFocus());
        input.performClick();
        assertTrue(input.hasFocus());
        assertTrue(shadowOf((InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        Dialog sheet = openCategories(search);
        WindowManager.LayoutParams lp = sheet.getWindow().getAttributes();
        assertEquals(Gravity.END, lp.gravity);
        // The sheet must be 305 dp wide, converted to pixels for this device the same way the app
        // does it, must fill the full height, and must be anchored to the end edge.
        assertEquals(UiUtils.dp2px(search, 305), lp.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
        RecyclerView level1 = sheet.findViewById(R.id.rv_level_1);
        assertEquals(Arrays.asList("手机", "配件", "平板"), names(level1));
        assertEquals(Arrays.asList(false, false, false), marks(level1));

        tap(level1, 0);
        assertEquals(Arrays.asList(true, false, false), marks(level1));
        assertEquals(Arrays.asList("智能手机", "老人机"), names(children(level1, 0)));
        // a row view that listed 手机's children, bound to the marked 平板, lists 平板's
        RecyclerView.ViewHolder shown = level1.getAdapter().createViewHolder(level1, 0);
        level1.getAdapter().bindViewHolder(shown, 0);
        // The holder was created outside the list, so nothing measures it. Without this manual
        // layout its nested list would have no attached children, and names would return an empty
        // list.
        layOut(shown.itemView, level1.getWidth());
        // 平板 is marked first so that rebinding the same holder to position 2 shows a marked row
        // whose children must replace 手机's.
        tap(level1, 2);
        level1.getAdapter().bindViewHolder(shown, 2);
        layOut(shown.itemView, level1.getWidth());
        assertEquals(Arrays.asList("平板电脑"), names(shown.itemView.findViewById(R.id.rv_level_2)));

        sheet.dismiss();
        search.findViewById(R.id.ll_search_back).performClick();
        // The back control finishes the activity rather than only hiding the keyboard or the
        // sheet.
        assertTrue(search.isFinishing());
    }

    /** One level-1 and one level-2 mark at a time; reset clears both and scrolls to the top; no categories gives a toast. */
    @Test
    public void categoryMarksResetAndEmptyList() throws Exception {
        JSONArray categories = server.data().getJSONArray("Categories");
        // Twenty extra rows, with ids 900 to 919, give 3 + 20 = 23 rows at positions 0 to 22. That
        // is more than fit on screen, so the list can scroll. new JSONObject(true) keeps key
        // insertion order.
        for (int i = 0; i < 20; i++) {
            JSONObject c = new JSONObject(true);
            c.put("Id", 900 + i);
            c.put("Name", "分类" + i);
            categories.add(c);
        }
        Activity search = openSearch();
        Dialog sheet = openCategories(search);
        RecyclerView level1 = sheet.findViewById(R.id.rv_level_1);

        tap(level1, 0);
        tap(level1, 1);
        // Only the first three laid-out rows are compared, because the long list puts an unknown
        // number of further rows on screen.
        assertEquals(Arrays.asList(false, true, false), marks(level1).subList(0, 3));
        assertEquals("only the marked row lists its children", Arrays.asList(false, true, false), childListsShown(level1).subList(0, 3));
        RecyclerView level2 = children(level1, 1);
        assertEquals(Arrays.asList("充电器", "耳机"), names(level2));
        // Marking the second child and then the first checks that a level-2 mark moves instead of
        // adding a second one.
        tap(level2, 1);
        assertEquals(Arrays.asList(false, true), marks(level2));
        tap(level2, 0);
        assertEquals(Arrays.asList(true, false), marks(level2));
        // the row view of 配件, bound to an unmarked row and back, keeps 配件's marked child
        RecyclerView.ViewHolder shown = level1.findViewHolderForAdapterPosition(1);
        // Rebinding the same holder away to an unmarked row and back checks that the marked child
        // is kept per category, not in the recycled view. The idle lets the nested list rebind
        // before it is read.
        level1.getAdapter().bindViewHolder(shown, 2);
        level1.getAdapter().bindViewHolder(shown, 1);
        AppTestSupport.idleFor(100);
        assertEquals(Arrays.asList(true, false), marks(children(level1, 1)));

        // Position 22 is the last row, so after this scroll the marked row 1 is off screen and
        // none of the attached rows should show a child list.
        level1.scrollToPosition(22);
        AppTestSupport.idleFor(100);
        LinearLayoutManager layout = (LinearLayoutManager) level1.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertFalse("recycled rows list no children", childListsShown(level1).contains(true));
        sheet.findViewById(R.id.btn_category_reset).performClick();
        AppTestSupport.idleFor(100);
        // Reset must both clear the marks and bring row 0 back to the top.
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertFalse(marks(level1).contains(true));
        assertFalse(childListsShown(level1).contains(true));
        tap(level1, 1);
        assertEquals("child marks cleared too", Arrays.asList(false, false), marks(children(level1, 1)));

        sheet.dismiss();
        // The sheet is dismissed first so that the next click on tv_category opens a fresh load.
        // That load now returns no categories.
        categories.clear();
        // Clearing earlier toasts makes the wait below succeed only on a toast raised by this
        // click.
        ShadowToast.reset();
        search.findViewById(R.id.tv_category).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("当前无分类列表,请添加后重试", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Launcher, login, then the search screen by intent (the app has no way to it). */
    private static Activity openSearch() throws Exception {
        AppTestSupport.logInFromStart("zhangsan", "123456");
        // The intent targets SearchActivity directly, and AppTestSupport.start returns the
        // activity it brings up.
        return AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    private static Dialog openCategories(Activity search) throws Exception {
        search.findViewById(R.id.tv_category).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof CategoryDialog && sheet.isShowing());
        RecyclerView level1 = sheet.findViewById(R.id.rv_level_1);
        // Waits up to 5000 ms until the adapter is set and at least one row is laid out. Before
        // then, row lookups by position would find nothing.
        assertTrue(AppTestSupport.idleUntil(() -> level1.getAdapter() != null && level1.getChildCount() > 0, 5000));
        return sheet;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers may pass only on-screen positions, or this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        row(list, position).findViewById(R.id.tv_category_name).performClick();
        // The 100 ms idle lets the click's rebinding of the list finish before the caller reads
        // marks or names.
        AppTestSupport.idleFor(100);
    }

    private static void layOut(View row, int width) {
        // The width is exact and the height unspecified, so the row takes its natural height,
        // including any nested child list.
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
    }

    private static RecyclerView children(RecyclerView level1, int position) {
        return row(level1, position).findViewById(R.id.rv_level_2);
    }

    /** Names of the rows laid out, in order. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The index follows attached-child order, not adapter position. It matches positions only
        // while the list is scrolled to the top.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
        }
        return out;
    }

    /** Whether each laid-out row shows its list of children. */
    private static List<Boolean> childListsShown(RecyclerView level1) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < level1.getChildCount(); i++) {
            // Each row is read through its nested rv_level_2 view, so this helper applies only to
            // the level-1 list.
            out.add(level1.getChildAt(i).findViewById(R.id.rv_level_2).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    /** Whether each laid-out row shows its selected mark. */
    private static List<Boolean> marks(RecyclerView list) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Works for either level, since rows at both levels carry an iv_selected view.
            out.add(list.getChildAt(i).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE);
        }
        return out;
    }
}
