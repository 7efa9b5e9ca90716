/*
 * A single shop window, created lazily by checkInstance, which inflates the layout and wires the
 * tabs. open, showType and the tab listeners all end in showTab or showTreasures, which bind one
 * of the two grids, hide the other and recolour the tab bar. selectedType and activeType are
 * static, so they outlive the instance. hide discards the instance together with both grid caches,
 * so the next open builds a fresh window.
 */
package gui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import gui.component.TwoWayGridView;

import managers.WindowManager;

/**
 * The build shop: one tab per Type over one object grid, plus a treasures tab with its own grid of
 * currency packs. The tab chosen last (or by setType) is the one the next opening shows.
 */
public class ShopMenu extends Window
{
  public enum Type
  {
    /**
     * Declaration order matters: getElements and addListeners map tab index i to Type.values()[i],
     * and showTab marks the tab at ordinal(), so reordering the constants reorders the tabs.
     */
    AIRPLANE, AIRPORT, HOUSES, ACCOMODATIONS, ATTRACTIONS, DECORATIONS, LANDMARK
  }

  /** The GridViewTreasures type whose packs the treasures tab offers. */
  private static final int TREASURES_TYPE = 1;
  private static final int TAB_ACTIVE = Color.rgb(240, 190, 60);
  private static final int TAB_INACTIVE = Color.rgb(60, 90, 130);

  /**
   * Null whenever the shop is hidden; checkInstance recreates and inflates it.
   */
  private static ShopMenu instance = null;
  /** Tab of the next opening. */
  private static Type selectedType = Type.AIRPORT;
  /** Tab shown last. */
  private static Type activeType = Type.AIRPORT;

  private TwoWayGridView grid = null;
  private TwoWayGridView treasuresGrid = null;
  private View close = null;
  /** One tab per Type, in Type order, then the treasures tab. */
  private final TextView[] tabs = new TextView[Type.values().length + 1];

  private ShopMenu()
  {
    super(R.layout.shop_menu, false);
  }

  public static void checkInstance()
  {
    if (instance == null)
    {
      instance = new ShopMenu();
      instance.inflate();
    }
  }

  public static boolean isOpen()
  {
    // An existing instance is not enough; WindowManager must also report the class name as
    // visible, which happens only after show has registered the window.
    return instance != null && WindowManager.isVisible(ShopMenu.class.getName());
  }

  /**
   * Opens on the tab chosen last or preselected by setType().
   */
  public static void open()
  {
    // Calling open on a shop that is already open does not switch tabs; showType does that.
    if (isOpen())
      return;
    checkInstance();
    // The grid is bound and the tab marked before show, so the window appears with its content in
    // place.
    instance.showTab(selectedType);
    instance.show();
  }

  public static void close()
  {
    if (instance != null)
      instance.hide();
  }

  /**
   * Preselects the tab of the next opening; an open shop keeps its tab.
   */
  public static void setType(Type type)
  {
    selectedType = type;
  }

  /**
   * Opens the shop on this tab, or switches an open shop to it.
   */
  public static void showType(Type type)
  {
    // selectedType is set first so that open(), in the else branch, lands on this tab; in the open
    // case, showTab sets it again anyway.
    selectedType = type;
    if (isOpen())
      instance.showTab(type);
    else
      open();
  }

  public static Type getActiveType()
  {
    return activeType;
  }

  private void showTab(Type type)
  {
    // Both statics are set, so a tab picked by tapping also becomes the tab of the next opening.
    selectedType = activeType = type;
    GridViewObjects.attach(GameActivity.instance, grid, type);
    grid.setVisibility(View.VISIBLE);
    treasuresGrid.setVisibility(View.GONE);
    // The ordinal equals the tab index because getElements creates the tabs in Type order.
    markTab(type.ordinal());
  }

  private void showTreasures()
  {
    // The treasures tab leaves activeType and selectedType untouched, so getActiveType still
    // reports the last object tab, and the next opening shows that tab rather than treasures.
    GridViewTreasures.attach(GameActivity.instance, treasuresGrid, TREASURES_TYPE);
    grid.setVisibility(View.GONE);
    treasuresGrid.setVisibility(View.VISIBLE);
    markTab(tabs.length - 1);
  }

  private void markTab(int index)
  {
    // Every tab is recoloured, so no record of the previously marked tab is needed; an index
    // outside the array marks none.
    for (int i = 0; i < tabs.length; i++)
    {
      tabs[i].setBackgroundColor(i == index ? TAB_ACTIVE : TAB_INACTIVE);
      tabs[i].setTextColor(i == index ? Color.BLACK : Color.WHITE);
    }
  }

  @Override
  public void getElements()
  {
    View view = getView();
    grid = (TwoWayGridView) view.findViewById(R.id.shop_grid);
    treasuresGrid = (TwoWayGridView) view.findViewById(R.id.shop_treasures);
    close = view.findViewById(R.id.close_shop);
    LinearLayout tabBar = (LinearLayout) view.findViewById(R.id.shop_tabs);
    for (int i = 0; i < tabs.length; i++)
    {
      // For the slot past the last Type, the label comes from TREASURES; the first letter stays
      // and the rest is lower-cased, so AIRPLANE shows as Airplane.
      String name = i < Type.values().length ? Type.values()[i].name() : "TREASURES";
      tabs[i] = new TextView(GameActivity.instance);
      tabs[i].setText(name.charAt(0) + name.substring(1).toLowerCase());
      tabs[i].setPadding(16, 12, 16, 12);
      // Tabs are created after inflate has applied the font to the layout, so each one needs the
      // font set here.
      setCustomFont(tabs[i]);
      tabBar.addView(tabs[i]);
    }
  }

  @Override
  public void addListeners()
  {
    close.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A tap is ignored while another window holds the focus, so the shop does not close
        // underneath a window shown on top of it.
        if (hasFocus())
          hide();
      }
    });
    for (int i = 0; i < tabs.length; i++)
    {
      // null marks the treasures tab; the final copy gives each listener the Type of its own
      // index.
      final Type type = i < Type.values().length ? Type.values()[i] : null;
      tabs[i].setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (!hasFocus())
            return;
          if (type != null)
            showTab(type);
          else
            showTreasures();
        }
      });
    }
  }

  /**
   * Drops the instance, so the next open inflates afresh, and releases both grids' caches.
   */
  @Override
  public void hide()
  {
    // This shop is built without animations, so super.hide removes the view and frees its
    // resources at once; instance is cleared only afterwards, and isOpen is false from then on.
    super.hide();
    instance = null;
    // Both caches are dropped, whichever tabs were used.
    GridViewObjects.dropCache();
    GridViewTreasures.dropCache();
  }
}
