/*
 * Measures and lays out an AspectGrid 300px wide with 3 columns, 10px horizontal and 20px vertical
 * spacing, holding five 50px-wide children. The second child is 40px tall and the rest are 30px.
 * The tests check the measured height under wrap-content and exact specs, the child positions
 * after layout, and that zero columns is refused.
 */
package com.dalvirex.wordpic.core.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import com.dalvirex.wordpic.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectGridTest {

	private AspectGrid grid(int height) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AspectGrid grid = new AspectGrid(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.numColumns, "3")
				.addAttribute(R.attr.horizontalSpacing, "10px")
				.addAttribute(R.attr.verticalSpacing, "20px").build());
		grid.setLayoutParams(new LayoutParams(300, height));
		for (int i = 0; i < 5; i++) {
			View child = new View(activity);
			// Child 1 is the tallest at 40px, which sets the wrap-content row height.
			child.setLayoutParams(new LayoutParams(50, i == 1 ? 40 : 30));
			grid.addView(child);
		}
		return grid;
	}

	@Test
	public void wrapContentGridLaysChildrenOutRowByRow() {
		AspectGrid grid = grid(LayoutParams.WRAP_CONTENT);
		grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 2 rows of (spacing 20 + tallest child 40)
		assertEquals(120, grid.getMeasuredHeight());
		grid.layout(0, 0, 300, 120);
		View last = grid.getChildAt(4);
		// The column stride is 103, which matches (300 + 10) / 3 rounded down. The third child
		// therefore starts at 2 × 103 = 206, and each cell is 103 − 10 = 93 wide.
		assertEquals(206, grid.getChildAt(2).getLeft());
		assertEquals(0, grid.getChildAt(2).getTop());
		assertEquals(103, last.getLeft());
		// Child 4 is second in row two: its left is one column stride, 103, and its top one row
		// stride, 70, which matches (120 + 20) / 2.
		assertEquals(70, last.getTop());
		assertEquals(93, last.getWidth());
		// row stride 70 less the spacing 20: the gap to the next row stays free
		assertEquals(50, last.getHeight());
	}

	@Test
	public void exactHeightIsKeptAndZeroColumnsRejected() {
		AspectGrid grid = grid(50);
		grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		// Under an EXACTLY spec the 50px height is kept, even though two rows of children would
		// need more.
		assertEquals(50, grid.getMeasuredHeight());
		assertThrows(IllegalArgumentException.class, () -> grid.setNumColumns(0));
	}
}
