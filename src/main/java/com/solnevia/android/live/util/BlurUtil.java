package com.solnevia.android.live.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: a horizontal then a vertical pass of running sums over the pixels.
 */
public class BlurUtil {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, radius, 1, w);
        boxPass(tmp, pixels, h, w, radius, w, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with up to radius neighbours on both sides along one direction: lines
     * of length len start step apart, pixels within a line are stride apart.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int stride, int step) {
        for (int line = 0; line < lines; line++) {
            int base = line * step;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            for (int i = 0; i <= radius && i < len; i++) {
                int p = in[base + i * stride];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * stride] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int add = i + radius + 1;
                if (add < len) {
                    int p = in[base + add * stride];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
                int remove = i - radius;
                if (remove >= 0) {
                    int p = in[base + remove * stride];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
            }
        }
    }
}
