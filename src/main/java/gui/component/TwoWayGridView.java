/*
 * Layout runs in three steps: onMeasure takes the cell size from item 0, onLayout re-places the
 * cached children and calls fill, and fill creates and adds the views of every column now in view;
 * dragging calls scrollTo and fill directly. The items cache and the cell size are the shared
 * state, and reset clears both and requests a new layout whenever the adapter or its data changes.
 * Positions map to cells column by column: position p sits in column p / rows, row p % rows.
 */
package gui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling grid: the adapter's items fill columns of as many rows as fit the
 * height (at least one), top to bottom, then left to right. Every cell takes the size of item 0.
 * Items are made when their column first comes into view and kept until the adapter or its data
 * changes. A drag scrolls; a tap reports the item under it.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter>
{
  private ListAdapter adapter;
  /**
   * Views cached by adapter position; an entry can exist without being a child, for example item
   * 0, which onMeasure makes before fill adds it.
   */
  private final SparseArray<View> items = new SparseArray<View>();
  /**
   * 0 means not yet measured; fill and click do nothing until onMeasure sets it.
   */
  private int cellWidth = 0;
  private int cellHeight = 0;
  /**
   * Distance in pixels a finger must travel horizontally before a gesture counts as a drag.
   */
  private final int touchSlop;
  /**
   * downX anchors the slop test for the whole gesture; lastX moves with every scroll step, so each
   * move scrolls only by its own delta.
   */
  private float downX;
  private float lastX;
  /**
   * Shared by onInterceptTouchEvent and onTouchEvent; it is reset on every down, up and cancel.
   */
  private boolean dragging = false;

  /**
   * Both callbacks rebuild from scratch; no item view survives a data change.
   */
  private final DataSetObserver observer = new DataSetObserver()
  {
    @Override
    public void onChanged()
    {
      reset();
    }

    @Override
    public void onInvalidated()
    {
      reset();
    }
  };

  public TwoWayGridView(Context context)
  {
    this(context, null);
  }

  public TwoWayGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public void setAdapter(ListAdapter adapter)
  {
    // The observer moves from the old adapter to the new one, so changes in the old adapter no
    // longer reset this view.
    if (this.adapter != null)
      this.adapter.unregisterDataSetObserver(observer);
    this.adapter = adapter;
    if (adapter != null)
      adapter.registerDataSetObserver(observer);
    // An x of 0 always clamps to 0, so new content starts at its first column whatever the old
    // content width was.
    scrollTo(0, 0);
    reset();
  }

  private void reset()
  {
    // The in-layout removal does not request a layout per child; one requestLayout follows after
    // the sizes are cleared.
    removeAllViewsInLayout();
    items.clear();
    cellWidth = 0;
    cellHeight = 0;
    requestLayout();
    invalidate();
  }

  private int getCount()
  {
    return adapter == null ? 0 : adapter.getCount();
  }

  private View getItem(int position)
  {
    View item = items.get(position);
    if (item == null)
    {
      // convertView is always null, so the adapter builds a new view for each position; the cache,
      // not the adapter, avoids building one twice.
      item = adapter.getView(position, null, this);
      items.put(position, item);
    }
    return item;
  }

  private int getRows(int height)
  {
    // With a 300 px height, 10 px padding top and bottom and 70 px cells: (300 - 20) / 70 = 4
    // rows; a height below one cell, or an unmeasured cell (cellHeight 0), still gives 1.
    return cellHeight > 0 ? Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / cellHeight) : 1;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Only item 0 is measured, without constraints; items of other sizes are later forced into
    // this cell by the EXACTLY measure in fill.
    if (cellWidth == 0 && getCount() > 0)
    {
      View first = getItem(0);
      first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      cellWidth = first.getMeasuredWidth();
      cellHeight = first.getMeasuredHeight();
    }
    // The wanted height is one cell plus padding; a parent that grants more height, as with
    // MATCH_PARENT or a fixed size, yields more rows.
    int height = resolveSize(cellHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
    int rows = getRows(height);
    // Ceiling division: 10 items in 4 rows need (10 + 3) / 4 = 3 columns.
    int columns = (getCount() + rows - 1) / rows;
    // With 80 px cells that asks for 240 px plus padding; resolveSize caps it at an AT_MOST width
    // from the parent.
    setMeasuredDimension(resolveSize(columns * cellWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // Existing children are re-placed because a new height can change the row count and thus the
    // cell of every position.
    for (int i = 0; i < items.size(); i++)
    {
      if (items.valueAt(i).getParent() == this)
        place(items.keyAt(i), items.valueAt(i));
    }
    // Re-clamps the scroll to the possibly changed content width before fill reads getScrollX.
    scrollTo(getScrollX(), 0);
    fill();
  }

  private void place(int position, View item)
  {
    int rows = getRows(getHeight());
    // With 4 rows and 80 x 70 cells, position 9 goes to column 2, row 1: left is the left padding
    // plus 160, top the top padding plus 70.
    int left = getPaddingLeft() + (position / rows) * cellWidth;
    int top = getPaddingTop() + (position % rows) * cellHeight;
    item.layout(left, top, left + cellWidth, top + cellHeight);
  }

  /**
   * Adds the items of the columns in view that are not children yet.
   */
  private void fill()
  {
    if (cellWidth == 0)
      return;
    int rows = getRows(getHeight());
    int count = getCount();
    // first and last are column indices: scrollX 200, width 400, no padding and 80 px cells give
    // columns 2 through 7, so positions 8 to 31 with 4 rows; the last column may be only partly
    // visible.
    int first = Math.max(0, (getScrollX() - getPaddingLeft()) / cellWidth);
    int last = (getScrollX() + getWidth() - getPaddingLeft()) / cellWidth;
    for (int position = first * rows; position < count && position < (last + 1) * rows; position++)
    {
      View item = getItem(position);
      // Views that already have a parent are children placed by onLayout; items scrolled out of
      // view stay children, since fill never removes any.
      if (item.getParent() == null)
      {
        // Adding with preventRequestLayout set avoids starting another layout pass from inside
        // layout or a touch event.
        addViewInLayout(item, -1, item.getLayoutParams() != null ? item.getLayoutParams() : generateDefaultLayoutParams(), true);
        // EXACTLY forces every item to the size of item 0.
        item.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        place(position, item);
      }
    }
    invalidate();
  }

  /**
   * Keeps the horizontal scroll within the content; there is no vertical scroll.
   */
  @Override
  public void scrollTo(int x, int y)
  {
    // With 3 columns of 80 px and a 200 px wide view, max = 240 - 200 = 40, so x = 100 becomes 40
    // and x = -5 becomes 0; content narrower than the view gives max 0. The y argument is always
    // dropped.
    int rows = getRows(getHeight());
    int columns = (getCount() + rows - 1) / rows;
    int max = Math.max(0, columns * cellWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    super.scrollTo(Math.max(0, Math.min(x, max)), 0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Children get the touch until a move passes the slop; from then on true takes the gesture
    // away from them, for example from a pressed item.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
    {
      downX = lastX = event.getX();
      dragging = false;
    }
    else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop)
    {
      dragging = true;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getActionMasked())
    {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = event.getX();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (Math.abs(event.getX() - downX) > touchSlop)
          dragging = true;
        if (dragging)
        {
          // A finger moving left gives a positive delta and scrolls towards later columns: lastX
          // 300 to x 280 scrolls by 20 px.
          scrollTo(getScrollX() + (int) (lastX - event.getX()), 0);
          lastX = event.getX();
          // fill adds the columns that the scroll brought into view.
          fill();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (!dragging)
          click(event.getX() + getScrollX(), event.getY());
        dragging = false;
        break;
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    // Returning true for every event, including the down, keeps the rest of the gesture coming to
    // this view.
    return true;
  }

  /**
   * Reports the item at content position (x, y), if there is one.
   */
  private void click(float x, float y)
  {
    if (cellWidth == 0 || x < getPaddingLeft() || y < getPaddingTop())
      return;
    int rows = getRows(getHeight());
    // With 4 rows, 80 x 70 cells, no padding and scrollX 40, a tap at view x 130, y 100 is content
    // x 170: column 2, row 1, position 2 * 4 + 1 = 9.
    int row = (int) (y - getPaddingTop()) / cellHeight;
    int position = ((int) (x - getPaddingLeft()) / cellWidth) * rows + row;
    // row < rows rejects taps below the last row, and position < count rejects the empty cells at
    // the end of the last column.
    if (row < rows && position < getCount())
      performItemClick(items.get(position), position, adapter.getItemId(position));
  }
}
