/*
 * A mutable column and row pair; it has no equals of its own, so two Points compare by identity.
 */
package com.stfalcon.nizam.base;

/**
 * A cell of the field by column and row.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
