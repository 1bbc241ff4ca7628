/*
 * Eight stone colours; equal values make neighbouring stones count as one run.
 */
package com.stfalcon.nizam.game.entities;

public enum MagicColor {
    RED,
    ORANGE,
    YELLOW,
    GREEN,
    LIME,
    AZURE,
    BLUE,
    PURPLE,
}
