/*
 * Models an isometric diamond footprint of sizeX by sizeY cells anchored at x,y, where each cell
 * adds 100 pixels of width and 50 of height. The corner getters derive their points from the same
 * formulas, and getShape joins them top, left, bottom, right into a polygon that it builds on the
 * first call and keeps in shape afterwards. Example: sizeX 2, sizeY 1 at 0,0 gives width 150,
 * height 75, top 50,0, left 0,25, bottom 100,75 and right 150,50.
 */
package engine;

import common.Point;
import common.Polygon;

import java.util.ArrayList;
import java.util.List;

public class IsometricShape {

	private Polygon shape;

	public int x;

	public int y;

	private int sizeX;

	private int sizeY;

	protected int width;

	protected int height;

	public IsometricShape(int x, int y, int size) {
		this(x, y, size, size);
	}

	public IsometricShape(int x, int y, int sizeX, int sizeY) {
		this(x, y, sizeX, sizeY, true);
	}

	public IsometricShape(int x, int y, int sizeX, int sizeY, boolean isPortrait) {
		this.x = x;
		this.y = y;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		// Integer division truncates odd totals: a sizeX + sizeY of 3 yields width 150 and height
		// 75, while 1 would give 50 and 25.
		this.width = (sizeX + sizeY) * 100 / 2;
		this.height = (sizeX + sizeY) * 50 / 2;
	}

	public IsometricShape(Point location, int size) {
		this(location.x, location.y, size);
	}

	public IsometricShape(Point location, int sizeX, int sizeY) {
		this(location.x, location.y, sizeX, sizeY);
	}

	public Point getBottomCorner() {
		return new Point(x + (sizeX * 100 / 2), y + ((sizeX + sizeY) * 50 / 2));
	}

	public int getHeight() {
		return this.height;
	}

	public Point getLeftCorner() {
		return new Point(x, y + (sizeY * 50 / 2));
	}

	public Point getLocation() {
		// The left corner's x always equals x, so this pairs x with the top edge y.
		return new Point(getLeftCorner().x, y);
	}

	public Point getRightCorner() {
		return new Point(x + ((sizeX + sizeY) * 100 / 2), y + (sizeX * 50 / 2));
	}

	public Polygon getShape() {
		if (shape == null) {
			List<Point> points = new ArrayList<Point>();
			points.add(getTopCorner());
			points.add(getLeftCorner());
			points.add(getBottomCorner());
			points.add(getRightCorner());
			shape = new Polygon();
			int pointsSize = points.size();
			for (int i = 0; i < pointsSize; i++) {
				shape.addPoint(points.get(i).x, points.get(i).y);
			}
			points.clear();
		}
		return shape;
	}

	public Point getTopCorner() {
		return new Point(x + (sizeY * 100 / 2), y);
	}

	public int getWidth() {
		return this.width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setLocation(float x, float y) {
		// The int cast drops fractions toward zero, so 3.9 becomes 3 and -0.5 becomes 0.
		setLocation((int) x, (int) y);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}

}
