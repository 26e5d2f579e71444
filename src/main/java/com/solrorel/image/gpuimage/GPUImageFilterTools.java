/*
 * Holds FilterAdjuster, which a caller builds around one filter and then feeds percentages; adjust
 * checks the filter's runtime type and sets its blur size.
 */
package com.solrorel.image.gpuimage;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class GPUImageFilterTools {

    /**
     * Maps a 0..100 percentage onto the adjustable value of a filter: the blur size of a box or
     * Gaussian blur. Other filters, groups among them, have nothing to adjust.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        public void adjust(int percentage) {
            // The Gaussian check comes first; any other filter type falls through and is left
            // unchanged.
            if (mFilter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) mFilter).setBlurSize(range(percentage, 0.0f, 1.0f));
            } else if (mFilter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) mFilter).setBlurSize(range(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Linear map from a percentage onto [start, end]: with 0..1, 50 gives 0.5 and 100 gives
         * 1.0. Values outside 0..100 are not clamped, so 150 gives 1.5.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
