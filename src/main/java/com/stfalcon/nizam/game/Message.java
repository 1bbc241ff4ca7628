/*
 * An immutable holder of one message's headline, text and colour, read only through its getters;
 * nothing here checks them for null.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.graphics.Color;

/**
 * One flying message: a headline (label, drawn in the big font) over a text, either of which may
 * be null, both in one colour. The combo a set message names is not kept; nothing reads it.
 */
public class Message {
    private final String label;
    private final String text;
    private final Color color;

    public Message(String label, String text, Color color, Combo combo) {
        this.label = label;
        this.text = text;
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public Color getColor() {
        return color;
    }
}
