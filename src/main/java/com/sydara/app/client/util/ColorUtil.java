/*
 * Returns a random opaque colour, with each channel drawn from 0 to 255 by one shared Random.
 */
package com.sydara.app.client.util;

import android.graphics.Color;

import java.util.Random;

/**
 * Colours for the live room's hearts.
 */
public class ColorUtil {

    private static final Random RANDOM = new Random();

    public static int randomColor() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }
}
