package com.ralvodor.util;

/**
 * 计算进度比.
 */

public class RatioUtils {

    /**
     * 计算进度比.
     *
     * @param current 当前.
     * @param max 最大.
     * @return 进度比
     */
    public static float ratio(int current, int max) {

        // 进度条初始化.
        float ratio = 0;

        // Avoids float division by zero, which would give Infinity or NaN.
        if (max == 0) {
            return 0;
        }

        // 给定初始值.
        ratio = current / (max * 1.0f);

        if (ratio == 0 && current != 0) {
            ratio = 1;
        } else if (ratio < 0) {
            // The result is clamped to 0..1, e.g. (3,4)→0.75, (5,4)→1, (-1,4)→0.
            ratio = 0;
        } else if (ratio > 1) {
            ratio = 1;
        }

        return ratio;
    }
}
