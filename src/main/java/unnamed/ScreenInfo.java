/*
 * Plain holder with public mutable fields for text, density, width and height.
 */
package unnamed;

public final class ScreenInfo {
    public String text;
    public float density;
    public int width;
    public int height;
}
