/*
 * Lays the app's custom views into a vertical LinearLayout inside a ScrollView on a plain
 * Activity, runs layout by idling the main looper, and draws them into ARGB bitmaps with native
 * graphics so pixel colours can be checked. at samples a pixel on a circle around the bitmap
 * centre, and near compares colours with a per-channel tolerance plus an alpha floor, so
 * antialiased edges still pass. The tests cover the circle progress bar's ring, text and arc,
 * TextViewBg's edge colour, RoundSpeedProgressView's sectors inside MakeLayout, and a list and
 * grid that grow to hold all their rows.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixretor.phoneapp.widget.CircleTextProgressbar;
import com.ixretor.phoneapp.widget.MakeLayout;
import com.ixretor.phoneapp.widget.RoundSpeedProgressView;
import com.ixretor.phoneapp.widget.TextViewBg;
import com.ixretor.phoneapp.widget.UnScrollGridView;
import com.ixretor.phoneapp.widget.UnScrollListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The app's own widgets laid out in a screen and drawn to a Bitmap canvas, as the screen would draw them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private Activity screen;
    private LinearLayout column;

    @Before
    public void openScreen() throws Exception {
        AppTestSupport.grantPermissions();
        // Each test gets a fresh screen, and column is where tests add their views.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scroll = new ScrollView(screen);
        column = new LinearLayout(screen);
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        screen.setContentView(scroll);
    }

    private void layOut() {
        // Idling the main looper runs the queued layout pass, which gives views their sizes before
        // they are drawn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; createBitmap rejects a zero width or height,
        // so layout has to run before draw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at angle degrees (0 = 3 o'clock, clockwise) and radius r from the bitmap's centre. */
    private static int at(Bitmap b, double degrees, double r) {
        // Angles grow clockwise because screen y points down: with r 50 on a 200x200 bitmap, 90
        // degrees reads pixel (100, 150) below the centre.
        double a = Math.toRadians(degrees);
        return b.getPixel(b.getWidth() / 2 + (int) Math.round(r * Math.cos(a)), b.getHeight() / 2 + (int) Math.round(r * Math.sin(a)));
    }

    private static boolean near(int color, int expected) {
        // Each RGB channel must be within 39 of the expected colour, and alpha above 200.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40 && Color.alpha(color) > 200;
    }

    @Test
    public void circleProgressDrawsRingTextAndTheArcOfItsProgress() {
        CircleTextProgressbar bar = new CircleTextProgressbar(screen);
        bar.setText("8");
        bar.setTextSize(30);
        bar.setTextColor(Color.RED);
        bar.setInCircleColor(Color.YELLOW);
        column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layOut();
        assertEquals(bar.getWidth(), bar.getHeight());
        // Integer sizes give the sampling radii, for example a 100 px bar gives arc 45 and ring
        // 49.
        double arc = bar.getWidth() / 2 - 5; // inside the 8 px progress stroke
        double ring = bar.getWidth() / 2 - 1; // inside the 2 px outline

        // In COUNT mode at progress 0, the top and bottom show the black outline on the ring, and
        // only the yellow inner circle shows at the arc radius.
        bar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        Bitmap empty = draw(bar);
        assertTrue(near(at(empty, 90, ring), Color.BLACK) && near(at(empty, 270, ring), Color.BLACK));
        assertTrue(near(at(empty, 90, arc), Color.YELLOW) && near(at(empty, 270, arc), Color.YELLOW));
        // Counting red pixels over the whole bitmap finds the drawn text without knowing where it
        // sits.
        int text = 0;
        for (int x = 0; x < empty.getWidth(); x++) {
            for (int y = 0; y < empty.getHeight(); y++) {
                text += near(empty.getPixel(x, y), Color.RED) ? 1 : 0;
            }
        }
        assertTrue("text pixels " + text, text > 10);

        // At 50 the blue arc covers the bottom samples at 45, 90 and 135 degrees while the top at
        // 270 stays yellow.
        bar.setProgress(50);
        Bitmap half = draw(bar);
        assertTrue(near(at(half, 90, arc), Color.BLUE) && near(at(half, 45, arc), Color.BLUE) && near(at(half, 135, arc), Color.BLUE));
        assertTrue(near(at(half, 270, arc), Color.YELLOW));

        // Switching to COUNT_BACK sets progress to 100, so the top turns blue as well; setProgress
        // then clamps to 0..100, so 130 gives 100 and -5 gives 0.
        bar.setProgressType(CircleTextProgressbar.ProgressType.COUNT_BACK);
        assertEquals(100, bar.getProgress());
        assertTrue(near(at(draw(bar), 270, arc), Color.BLUE));
        bar.setProgress(130);
        assertEquals(100, bar.getProgress());
        bar.setProgress(-5);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void textViewBgRoundSpeedInMakeLayoutAndUnscrollingListsDrawInAScreen() {
        TextViewBg label = new TextViewBg(screen);
        label.setText("商家");
        column.addView(label, new LinearLayout.LayoutParams(200, 80));
        MakeLayout make = new MakeLayout(screen);
        make.setBackgroundColor(Color.WHITE);
        column.addView(make, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            rows.add("行" + i);
        }
        UnScrollListView list = new UnScrollListView(screen);
        list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, rows));
        column.addView(list);
        UnScrollGridView grid = new UnScrollGridView(screen);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, rows.subList(0, 10)));
        column.addView(grid);
        View root = screen.getWindow().getDecorView();
        // The whole window goes through several layout and draw passes, as a screen would, before
        // any sizes or pixels are checked.
        for (int frame = 0; frame < 3; frame++) {
            layOut();
            draw(root);
        }

        // 2 dp in pixels is the inset where the 200x80 label's top and bottom edges are sampled,
        // at x 150.
        int pad = com.ixretor.phoneapp.util.DensityUtil.dp2px(screen, 2);
        Bitmap bg = draw(label);
        assertTrue(near(bg.getPixel(150, pad), Color.RED) && near(bg.getPixel(150, 80 - pad), Color.RED));

        // MakeLayout holds one child, the RoundSpeedProgressView, whose height equals MakeLayout's
        // width.
        assertEquals(1, make.getChildCount());
        RoundSpeedProgressView round = (RoundSpeedProgressView) make.getChildAt(0);
        assertEquals(make.getWidth(), round.getHeight());
        // Two 90-degree sectors put green at -45 and blue at 45, leaving 135 and 225 in the
        // background colour; samples sit 6 dp inside the edge.
        round.setColorAngle(new int[]{Color.GREEN, Color.BLUE}, new float[]{90f, 90f});
        Bitmap speed = draw(round);
        double r = round.getWidth() / 2.0 - com.ixretor.phoneapp.util.DensityUtil.dp2px(screen, 6);
        assertTrue(near(at(speed, -45, r), Color.GREEN));
        assertTrue(near(at(speed, 45, r), Color.BLUE));
        assertTrue(near(at(speed, 135, r), Color.parseColor("#414C62")) && near(at(speed, 225, r), Color.parseColor("#414C62")));

        // All 20 rows are children and the list is taller than the window; 10 grid items in 4
        // columns leave item 8 first in the third row, ending at the bottom padding.
        assertEquals(20, list.getChildCount());
        assertTrue(list.getHeight() > root.getHeight());
        assertEquals(10, grid.getChildCount());
        assertEquals(grid.getChildAt(8).getBottom(), grid.getHeight() - grid.getListPaddingBottom());
    }

    @Test
    public void wrapContentTextViewBgAndRoundSpeedDrawInTheirLaidOutSize() {
        TextViewBg label = new TextViewBg(screen);
        label.setText("商家");
        column.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RoundSpeedProgressView round = new RoundSpeedProgressView(screen);
        column.addView(round, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layOut();

        int pad = com.ixretor.phoneapp.util.DensityUtil.dp2px(screen, 2);
        assertTrue(near(draw(label).getPixel(label.getWidth() / 2, label.getHeight() - pad), Color.RED));
        // With wrap_content, the round view takes the column's full width and stays square.
        assertEquals(column.getWidth(), round.getWidth());
        assertEquals(round.getWidth(), round.getHeight());
        double r = round.getWidth() / 2.0 - com.ixretor.phoneapp.util.DensityUtil.dp2px(screen, 6);
        assertTrue(near(at(draw(round), 135, r), Color.parseColor("#414C62")));
    }
}
