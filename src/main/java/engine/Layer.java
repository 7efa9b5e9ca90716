/*
 * Describes a drawing layer that Scene matches to sprites by a substring of their identifier,
 * orders by index, and offsets by moveSpeed times the viewport position.
 */
package engine;

public class Layer {

	protected int index;

	protected boolean visible = true;

	protected float moveSpeed = 1.0f;

	protected String assetRegExp;

	public Layer(float moveSpeed, String assetRegExp) {
		this.assetRegExp = assetRegExp;
		this.moveSpeed = moveSpeed;
	}

	public Layer(String assetRegExp) {
		this(1.0f, assetRegExp);
	}

	public String getAssetRegExp() {
		return assetRegExp;
	}

	public float getMoveSpeed() {
		return moveSpeed;
	}

	public boolean isDefault() {
		return assetRegExp == null || assetRegExp.equals("");
	}

	public boolean isVisible() {
		return visible;
	}

}
