package com.lansosdk.box;

/**
 * Vertex layouts of {@link QuadVertices}: TYPE_A is the ±0.5 quad that a layer scales to its own
 * size, TYPE_B the ±1 quad that covers the whole target.
 */
public final class GlConstants {
	/**
	 * Every alias below equals one of these two values, so code can only ever tell the two layouts
	 * apart.
	 */
	public static final int TYPE_A = 0;
	public static final int TYPE_B = 1;

	/** Layer quads. */
	public static final int DEFAULT = TYPE_A;
	public static final int NORMAL = TYPE_A;
	public static final int EXTERNAL = TYPE_A;
	public static final int ORIENTATION_NORMAL = TYPE_A;
	public static final int LAYER_VERTICES = TYPE_A;
	public static final int DEFAULT_QUAD = TYPE_A;

	/** Full-target quads. */
	public static final int FULL_RECTANGLE = TYPE_B;
	public static final int DEFAULT_VERTICES = TYPE_B;
}
