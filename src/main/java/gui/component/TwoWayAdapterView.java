/*
 * Abstract base that holds a single item-click listener and lets subclasses fire it through
 * performItemClick; laying out items and binding the adapter are left to subclasses such as
 * TwoWayGridView.
 */
package gui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an adapter, reporting taps on items to one listener.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup
{
  public interface OnItemClickListener
  {
    /**
     * parent is the view that was tapped, view is the tapped item's view, position is the adapter
     * index and id is the adapter's item id for that position.
     */
    void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
  }

  private OnItemClickListener onItemClickListener;

  public TwoWayAdapterView(Context context)
  {
    super(context);
  }

  public TwoWayAdapterView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * A null adapter empties the view.
   */
  public abstract void setAdapter(T adapter);

  /**
   * A null listener stops reporting taps.
   */
  public void setOnItemClickListener(OnItemClickListener listener)
  {
    // Only one listener is kept; setting another replaces the previous one.
    onItemClickListener = listener;
  }

  /**
   * Calls the listener, if any, with a click sound; false when there is none.
   */
  public boolean performItemClick(View view, int position, long id)
  {
    // The click sound plays only when a listener exists, and it plays before the listener runs.
    if (onItemClickListener == null)
      return false;
    playSoundEffect(SoundEffectConstants.CLICK);
    onItemClickListener.onItemClick(this, view, position, id);
    return true;
  }
}
