/*
 * Lays its children out row by row in a fixed number of equal-width columns, stretching the cells
 * to share the available width and height. The column count and spacing come from the setters or
 * from XML attributes read by setAttributes. onMeasure accepts the offered size; only when this
 * view's own height is wrap_content does it measure the children into cells and grow the height to
 * fit every row. onLayout then places child i at row i / columns and column i % columns, using the
 * tallest measured child from getMaxChildHeight as the minimum cell height.
 */
package com.dalvirex.wordpic.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalvirex.wordpic.core.R;

/**
 * A container that lays out its children in a grid based on the available
 * aspect ratio.
 */
public class AspectGrid extends ViewGroup {

	/**
	 * Kept at 1 or more by setNumColumns, since measuring and layout divide by it.
	 */
	private int mNumColumns = 1;
	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;

	public AspectGrid(Context context) {
		// Built from code, the grid keeps the defaults of one column and no spacing.
		super(context);
	}

	public AspectGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(context, attrs);
	}

	public AspectGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
	}
	
	public int getNumColumns() {
		return mNumColumns;
	}

	public void setNumColumns(int mNumColumns) {
		if (mNumColumns < 1) {
			throw new IllegalArgumentException(
					"numColumns needs to be at least 1!");
		}
		// Only an actual change triggers a new layout pass.
		if (mNumColumns != this.mNumColumns) {
			this.mNumColumns = mNumColumns;
			requestLayout();
		}
	}

	public int getHorizontalSpacing() {
		return mHorizontalSpacing;
	}

	public void setHorizontalSpacing(int mHorizontalSpacing) {
		// Stored without requesting layout, so the new spacing takes effect at the next measure
		// and layout pass; the vertical setter behaves the same.
		this.mHorizontalSpacing = mHorizontalSpacing;
	}

	public int getVerticalSpacing() {
		return mVerticalSpacing;
	}

	public void setVerticalSpacing(int mVerticalSpacing) {
		this.mVerticalSpacing = mVerticalSpacing;
	}

	protected void setAttributes(Context context, AttributeSet attrs) {
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.AspectGrid);
		// The current values serve as defaults.
		setNumColumns(attributes.getInt(R.styleable.AspectGrid_numColumns, mNumColumns));
		setHorizontalSpacing(attributes.getDimensionPixelSize(R.styleable.AspectGrid_horizontalSpacing, mHorizontalSpacing));
		setVerticalSpacing(attributes.getDimensionPixelSize(R.styleable.AspectGrid_verticalSpacing, mVerticalSpacing));
		// Returns the TypedArray to the system for reuse, so it must not be read after this.
		attributes.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// The offered size is used as is, whatever the measure mode, but never below the suggested
		// minimum.
		int width = Math.max(widthSize, getSuggestedMinimumWidth());
		int height = Math.max(heightSize, getSuggestedMinimumHeight());
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			int childCount = getChildCount();
			// Cell height divides the height over the rows, rounded up; e.g. 5 children in 2
			// columns make 3 rows, so a 600-pixel height gives 200 per cell.
			int cellHeight = (childCount == 0) ? height : (height / roundUp(childCount, mNumColumns));

			// Re-measure
			measureChildren(MeasureSpec.makeMeasureSpec(widthSize / mNumColumns, widthMode),
					MeasureSpec.makeMeasureSpec(cellHeight, heightMode));

			// Change this layout's height
			int maxChildHeight = getMaxChildHeight();
			int rows = (mNumColumns + childCount - 1) / mNumColumns; //rounds up
			// Each row counts as the tallest child plus one vertical spacing; with 3 rows,
			// 150-pixel children and spacing 10 that is 480, so a 600-pixel height is kept and
			// only a larger need grows it.
			int calculatedHeight = rows * (mVerticalSpacing + maxChildHeight);
			height = Math.max(height, calculatedHeight);
		}
		// Report size
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		if (count > 0) {
			int inset = getPaddingLeft();
			int totalWidth = r - l - getPaddingRight() - inset;
			int totalHeight = b - t - getPaddingBottom() - getPaddingTop();
			int rows = (mNumColumns + count - 1) / mNumColumns; //rounds up

			int childLeft = getPaddingLeft();
			int childTop = getPaddingTop();
			// The column stride includes one spacing; adding the spacing to the total first lets n
			// cells and n-1 gaps fill the width. E.g. width 300, spacing 10 and 3 columns give a
			// stride of 103 and a cell width of 93, using 299 pixels.
			int horizontalSpacing = (totalWidth + mHorizontalSpacing)
					/ mNumColumns;
			// Rows follow the same scheme vertically, dividing by the rounded-up row count.
			int verticalSpacing = (totalHeight + mVerticalSpacing) / rows;
			int childWidth = horizontalSpacing - mHorizontalSpacing;
			// The child height is at least the tallest child; the spacing is left as a gap below it.
			int childHeight = Math.max(verticalSpacing - mVerticalSpacing, getMaxChildHeight());
			
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// Children fill the grid left to right, then top to bottom, in child order.
				int row = i / mNumColumns;
				int column = i % mNumColumns;
				int left = childLeft + column * horizontalSpacing;
				int top = childTop + row * verticalSpacing;
				int right = left + childWidth;
				int bottom = top + childHeight;
				child.layout(left, top, right, bottom);
			}
		}
	}

	/**
	 * Ceiling division for positive values, e.g. roundUp(5, 2) is 3.
	 */
	private static int roundUp(int num, int divisor) {
		return (num + divisor - 1) / divisor;
	}

	/**
	 * Reads measured heights, so it reflects the last measure pass; with no children it returns 0.
	 */
	private int getMaxChildHeight() {
		int childCount = getChildCount();
		int maxHeight = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			maxHeight = Math.max(child.getMeasuredHeight(), maxHeight);
		}
		return maxHeight;
	}
}
