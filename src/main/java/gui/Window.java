/*
 * Subclasses supply a layout id and implement getElements and addListeners, which inflate calls
 * once the view sits over the activity. show and hide flip the visible flag, register or
 * unregister with WindowManager and move the focus. hide ends in removeView, which detaches the
 * view, empties its tree and runs freeResources, so showing the same window again needs a fresh
 * inflate, as ShopMenu does by dropping its instance. Bitmaps handed to setDirtyBitmap are
 * recycled at that removal.
 */
package gui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import gui.component.TwoWayAdapterView;

import java.util.ArrayList;

import managers.ResourceManager;
import managers.WindowManager;

/**
 * Base of every window: a layout laid over the activity content, shown and hidden with an
 * optional view animation, and registered in WindowManager while shown. All view work runs on
 * the UI thread.
 */
public abstract class Window
{
  public enum AnimationStart
  {
    FADE_IN, FROM_LEFT, FROM_RIGHT, FROM_BOTTOM
  }

  public enum AnimationEnd
  {
    FADE_OUT, TO_LEFT, TO_RIGHT, TO_BOTTOM
  }

  /**
   * In milliseconds, as Animation.setDuration and Handler.postDelayed take it; it sets both the
   * animation length and the delay before hide removes the view.
   */
  private static final long ANIMATION_DURATION = 300;

  private final int layoutResId;
  private final AnimationStart animationStart;
  private final AnimationEnd animationEnd;
  /**
   * The constructor flag. Small popups pass true, panels holding lists or a web view pass false;
   * the tree never reads it, so it is only kept.
   */
  private final boolean useHardwareRendering;
  private View view = null;
  /**
   * Set in show before registration and cleared first thing in hide; the delayed removal reads it
   * to spare a window that was shown again in the meantime.
   */
  private boolean visible = false;
  private boolean focusable = true;
  /**
   * Bitmaps owned by this window from setDirtyBitmap on, recycled in freeResources.
   */
  private final ArrayList<Bitmap> dirtyBitmaps = new ArrayList<Bitmap>();

  /**
   * A window without animation: show and hide take effect at once.
   */
  public Window(int layoutResId, boolean useHardwareRendering)
  {
    this(layoutResId, null, null, useHardwareRendering);
  }

  public Window(int layoutResId, AnimationStart animationStart, AnimationEnd animationEnd, boolean useHardwareRendering)
  {
    this.layoutResId = layoutResId;
    this.animationStart = animationStart;
    this.animationEnd = animationEnd;
    this.useHardwareRendering = useHardwareRendering;
  }

  public abstract void addListeners();

  public abstract void getElements();

  /**
   * Inflates the layout over the activity content, hidden, applies the game font, then runs
   * getElements() and addListeners().
   */
  public void inflate()
  {
    view = GameActivity.instance.inflate(layoutResId);
    // Full-size layout params make the window cover the whole content area, on top of the views
    // added before it.
    GameActivity.instance.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    view.setVisibility(View.GONE);
    // The font pass runs before getElements, so views that subclasses create there, like
    // ShopMenu's tabs, are not covered and must set the font themselves.
    setCustomFontToAllTextViews(view);
    getElements();
    addListeners();
  }

  public View getView()
  {
    return view;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public boolean isFocusable()
  {
    return focusable;
  }

  /**
   * A window that is not focusable does not count in WindowManager.isAnyWindowVisible() and takes
   * no focus from the window under it.
   */
  public void setIsFocusable(boolean focusable)
  {
    this.focusable = focusable;
  }

  public boolean hasFocus()
  {
    return WindowManager.hasFocus(getClass().getName());
  }

  /**
   * Shows the window with its start animation, registers it and, when focusable, gives it the
   * focus (a background guide leaves it to the window below). On a window already shown it only
   * brings the view to the front.
   */
  public void show()
  {
    show(true);
  }

  public void showImmediatelyWithoutAnimation()
  {
    show(false);
  }

  private void show(boolean animate)
  {
    view.setVisibility(View.VISIBLE);
    view.bringToFront();
    // hide resets visible, so a show after a hide goes through registration, animation and focus
    // again.
    if (visible)
      return;
    visible = true;
    // FROM_LEFT gives dx = -1, dy = 0, so the view slides in from one width to its left;
    // FROM_BOTTOM gives dx = 0, dy = 1, so it rises from one height below; FADE_IN ignores both.
    if (animate && animationStart != null)
      view.startAnimation(createAnimation(animationStart == AnimationStart.FADE_IN, animationStart == AnimationStart.FROM_LEFT ? -1 : (animationStart == AnimationStart.FROM_RIGHT ? 1 : 0), animationStart == AnimationStart.FROM_BOTTOM ? 1 : 0, true));
    // The window is registered even when it is not focusable; only taking the focus depends on
    // that flag.
    WindowManager.add(this);
    if (focusable)
      WindowManager.setFocus(this, true);
  }

  /**
   * Drops the focus (if shown) and the registration at once; the view leaves after the end
   * animation, and then freeResources() runs.
   */
  public void hide()
  {
    // The focus is released only by a window that was shown, but unregistration and removal always
    // run, so hide on a window that was never shown still detaches its view.
    boolean wasVisible = visible;
    visible = false;
    if (wasVisible)
      WindowManager.setFocus(this, false);
    WindowManager.remove(this);
    if (wasVisible && animationEnd != null && view != null)
    {
      view.startAnimation(createAnimation(animationEnd == AnimationEnd.FADE_OUT, animationEnd == AnimationEnd.TO_LEFT ? -1 : (animationEnd == AnimationEnd.TO_RIGHT ? 1 : 0), animationEnd == AnimationEnd.TO_BOTTOM ? 1 : 0, false));
      // Timed rather than tied to the animation's end, which never comes for a view not drawn.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
      {
        public void run()
        {
          // A show() within the 300 ms sets visible again, and this check then keeps that window
          // on screen.
          if (!visible)
            removeView();
        }
      }, ANIMATION_DURATION);
    }
    else
    {
      // Without an end animation, or for a window that was not shown, the view is removed at once.
      removeView();
    }
  }

  private void removeView()
  {
    // Covers a window hidden before inflate, whose view is still null.
    if (view == null)
      return;
    // Clearing the animation drops the last frame that an end animation holds with fill-after.
    view.clearAnimation();
    view.setVisibility(View.GONE);
    // The parent is the content container that addContentView used; a view already detached is
    // skipped, so a second removal only repeats freeResources.
    if (view.getParent() != null)
      ((ViewGroup) view.getParent()).removeView(view);
    freeResources();
  }

  /**
   * Fade or slide by whole view sizes (dx, dy in -1..1) into place (in) or out of it.
   */
  private static Animation createAnimation(boolean fade, int dx, int dy, boolean in)
  {
    // Example: TO_RIGHT builds a translation from (0, 0) to (1, 0) times the view's own size, so
    // the view leaves one width to the right; in-animations run the other way, from (dx, dy) back
    // to (0, 0).
    Animation a;
    if (fade)
      a = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
    else if (in)
      a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, dx, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dy, Animation.RELATIVE_TO_SELF, 0);
    else
      a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dx, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dy);
    a.setDuration(ANIMATION_DURATION);
    // An end animation holds its last frame until the view is removed.
    a.setFillAfter(!in);
    return a;
  }

  /**
   * Sets the bitmap on the image view and keeps it, to be recycled by freeResources().
   */
  public void setDirtyBitmap(ImageView imageView, Bitmap bitmap)
  {
    imageView.setImageBitmap(bitmap);
    // The caller must not use the bitmap after the window is removed, because freeResources
    // recycles it.
    dirtyBitmaps.add(bitmap);
  }

  /**
   * Runs once the view has left the screen: unbinds its drawables and recycles the bitmaps given
   * to setDirtyBitmap().
   */
  public void freeResources()
  {
    if (view != null)
      unbindDrawables(view);
    for (Bitmap b : dirtyBitmaps)
    {
      if (b != null)
        b.recycle();
    }
    // Clearing the list means a later freeResources recycles none of these bitmaps a second time.
    dirtyBitmaps.clear();
  }

  /**
   * Detaches the drawables of a view tree and empties its plain view groups. Adapter views keep
   * their children, since their removeAllViews() is not supported.
   */
  public static void unbindDrawables(View view)
  {
    // setCallback(null) detaches each drawable from its view, so a drawable kept elsewhere no
    // longer refers to this view tree.
    if (view.getBackground() != null)
      view.getBackground().setCallback(null);
    if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
      ((ImageView) view).getDrawable().setCallback(null);
    if (view instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) view;
      // Children are visited before removeAllViews, since afterwards the loop would find none.
      for (int i = 0; i < group.getChildCount(); i++)
        unbindDrawables(group.getChildAt(i));
      if (!(view instanceof AdapterView) && !(view instanceof TwoWayAdapterView))
        group.removeAllViews();
    }
  }

  /**
   * Gives a text view the game font, the bold one when its current typeface is bold.
   */
  public static void setCustomFont(TextView textView)
  {
    Typeface current = textView.getTypeface();
    // A text view with no typeface, or one that is not bold, gets the regular font; only boldness
    // carries over, not italics.
    textView.setTypeface(current != null && current.isBold() ? ResourceManager.getBoldFont() : ResourceManager.getFont());
  }

  public static void setCustomFontToAllTextViews(View view)
  {
    // TextView subclasses such as Button are handled here and not descended into; other leaf views
    // are skipped.
    if (view instanceof TextView)
    {
      setCustomFont((TextView) view);
    }
    else if (view instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++)
        setCustomFontToAllTextViews(group.getChildAt(i));
    }
  }
}
