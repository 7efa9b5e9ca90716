package drawables;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import java.util.ArrayList;

import objects.SpriteHolder;

/**
 * Positions a fixed grid of SpriteHolders on screen. Every cell must be set before
 * updateSpriteHolders, which reads each cell's size.
 */
public class TableLayout {

	// ===========================================================
	// Constants
	// ===========================================================

	public enum Type { AUTO, STRETCH, STRETCH_HORIZONTAL, STRETCH_VERTICAL }

	public enum Align { LEFT, CENTER, RIGHT }

	public enum VAlign { TOP, MIDDLE, BOTTOM }

	// ===========================================================
	// Fields
	// ===========================================================

	private Type type;
	private int margin = 0;
	private int padding = 0;
	private int rows = 0;
	private int columns = 0;
	private Integer center_x = null;
	private Integer center_y = null;

	private Align cellAlign = Align.CENTER;
	private VAlign cellVAlign = VAlign.MIDDLE;

	private ArrayList<ArrayList<SpriteHolder>> table;

	// ===========================================================
	// Constructors
	// ===========================================================
	/**
	 * Creates a new table instance.
	 * 
	 * @param	rows		the amount of rows this table will contain
	 * @param	columns		the amount of columns each row will contain
	 * @param	margin		an outer margin around the whole table (OUTSIDE the cell)
	 * @param	cellPadding	an inner padding for each cell of the table (INSIDE the cell)
	 */
	public TableLayout(int rows, int columns, int margin, int cellPadding) {
		this(rows, columns, margin, cellPadding, Type.AUTO);
	}

	/**
	 * Creates a new table instance.
	 * 
	 * @param	rows		the amount of rows this table will contain
	 * @param	columns		the amount of columns each row will contain
	 * @param	margin		an outer margin around the whole table (OUTSIDE the cell)
	 * @param	cellPadding	an inner padding for each cell of the table (INSIDE the cell)
	 * @param	type			the type of this table instance (TableLayout.Type)
	 */
	public TableLayout(int rows, int columns, int margin, int cellPadding, Type type) {
		this.rows = rows;
		this.columns = columns;
		this.margin = margin;
		this.padding = cellPadding;
		this.type = type;

		// Create the table itself
		this.table = new ArrayList<ArrayList<SpriteHolder>>();
		for (int i = 0; i < rows; i++) {
			ArrayList<SpriteHolder> row = new ArrayList<SpriteHolder>();
			for (int j = 0; j < columns; j++) {
				// Cells start null, and a null cell makes updateSpriteHolders throw.
				row.add(null);
			}
			this.table.add(row);
		}
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setCellAlign(Align cell_align) {
		this.cellAlign = cell_align;
	}

	public void setCellVAlign(VAlign cell_valign) {
		this.cellVAlign = cell_valign;
	}

	public void setCenterLocationOnViewport(int x, int y) {
		this.center_x = x;
		this.center_y = y;
	}

	public void setSpriteHolder(SpriteHolder element, int row, int column) {
		ArrayList<SpriteHolder> r = this.table.get(row);
		// row and column must lie within the sizes given at construction, or ArrayList throws.
		r.set(column, element);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void updateSpriteHolders() {
		int[] column_widths = new int[this.columns];
		int[] row_heights = new int[this.rows];
		
		// Get the maximum needed column_width and row_heights
		for (int row = 0; row < this.rows; row++) {
			for (int column = 0; column < this.columns; column++) {
				SpriteHolder holder = this.table.get(row).get(column);
				// Each row is as tall as its tallest cell, and each column as wide as its widest.
				row_heights[row] = Math.max(holder.getHeight(), row_heights[row]); 
				column_widths[column] = Math.max(holder.getWidth(), column_widths[column]);
			}
		}

		// Calculate the maximum needed box
		int totalWidth = F.sum(column_widths);
		int totalHeight = F.sum(row_heights);
		// One padding before each column plus one after the last, so 3 columns add 4 paddings.
		totalWidth += ((this.columns+1) * this.padding);
		totalHeight += ((this.rows+1) * this.padding);
		
		// Now calculate the best cell- and row-size if we should stretch
		int screenWidth = MetaData.getScreenWidthPixels(GameActivity.instance);
		int screenHeight = MetaData.getScreenHeightPixels(GameActivity.instance);
		int spaceWidth = screenWidth - (this.margin * 2); 
		int spaceHeight = screenHeight - (this.margin * 2);
		// STRETCH and STRETCH_HORIZONTAL add width, STRETCH and STRETCH_VERTICAL add height. A
		// negative result, from content larger than the space, is skipped below.
		int extraHorizontalSpacePerCell = ((this.type == Type.STRETCH || this.type == Type.STRETCH_HORIZONTAL) ? (spaceWidth - totalWidth) : 0);
		int extraVerticalSpacePerCell = ((this.type == Type.STRETCH || this.type == Type.STRETCH_VERTICAL) ? (spaceHeight - totalHeight) : 0);
		
		
		// Update the locations of each sprite now
		if (this.center_x == null) {
			// Filled only while unset and then kept, so later calls reuse this value even if the
			// table size has changed.
			this.center_x = screenWidth / 2;
		}
		
		if (this.center_y == null) {
			this.center_y = screenHeight / 2;
		}
		
		int offsetY = this.margin + this.padding;
		for (int row = 0; row < this.rows; row++) {
			int offsetX = this.margin + this.padding;
			int height = row_heights[row];
			// Stretch the row once, not once per column
			if (extraVerticalSpacePerCell > 0)
				height += (extraVerticalSpacePerCell * height / totalHeight);
			for (int column = 0; column < this.columns; column++) {
				SpriteHolder holder = this.table.get(row).get(column);
				int width = column_widths[column];

				if (extraHorizontalSpacePerCell > 0)
					width += (extraHorizontalSpacePerCell * width / totalWidth);

				// Cells are placed relative to the stored center, shifted back by half the total
				// size.
				int x = this.center_x + offsetX - totalWidth / 2;
				// Below, LEFT and TOP inset by one padding, RIGHT and BOTTOM stop one padding
				// short of the far edge, and CENTER and MIDDLE split the leftover evenly.
				int y = this.center_y + offsetY - totalHeight / 2;
				
				// Now apply the cell alignment on the x axis
				if (this.cellAlign == Align.LEFT)
					x += this.padding;
				else if (this.cellAlign == Align.CENTER)
					x += (width - holder.getWidth()) / 2;
				else if (this.cellAlign == Align.RIGHT)
					x += (width - holder.getWidth() - this.padding);

				// Now apply the cell v alignment on the y axis
				if (this.cellVAlign == VAlign.TOP)
					y += this.padding;
				else if (this.cellVAlign == VAlign.MIDDLE)
					y += (height - holder.getHeight()) / 2;
				else if (this.cellVAlign == VAlign.BOTTOM)
					y += (height - holder.getHeight() - this.padding);
				
				holder.setLocation(x, y);
				
				// The next cell starts one padding after this cell's stretched width.
				offsetX += width + this.padding;
			}
			
			offsetY += height + this.padding;
		}
	}
}
