// Stand-in for Minecraft's Direction: the four horizontal hanging directions (0 south, 1 west, 2 north, 3 east).
package net.minecraft.util;

public class Direction {
    /** X step of each direction. */
    public static final int[] field_71583_a = {0, -1, 0, 1};
    /** Z step of each direction. */
    public static final int[] field_71581_b = {1, 0, -1, 0};
    /** Direction that a block's side (2 to 5) faces; -1 for the bottom and top. */
    public static final int[] facingToDirection = {-1, -1, 2, 0, 1, 3};
}
