/*
 * Shows an image file in a GPUImageView through a two-stage blur, lets callers change the blur
 * strength, and saves the result. The enum's single constant keeps the view, filter and adjuster
 * from the latest blur call, so adjust and save act on that view. adjust does nothing before the
 * first blur call, while save needs blur to have run first.
 */
package com.solrorel.image.gpuimage;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public enum ImageBlur {

    sharedInstance;

    private GPUImageView mGPUImageView;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    public void blur(GPUImageView gpuImageView, File imageFile) {
        mGPUImageView = gpuImageView;
        mGPUImageView.setImage(imageFile);

        // The group runs the box blur first and then applies the Gaussian blur to its output, in
        // the order the filters are added.
        GPUImageFilterGroup fg = new GPUImageFilterGroup();
        GPUImageBoxBlurFilter boxBlurFilter = new GPUImageBoxBlurFilter();
        boxBlurFilter.setBlurSize(5.0f);
        GPUImageGaussianBlurFilter gaussianBlurFilter = new GPUImageGaussianBlurFilter();
        gaussianBlurFilter.setBlurSize(4.0f);

        fg.addFilter(boxBlurFilter);
        fg.addFilter(gaussianBlurFilter);

        mFilter = fg;
        mGPUImageView.setFilter(mFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);

        // requestRender redraws the view with the new image and the filter group.
        mGPUImageView.requestRender();
    }

    public void adjust(int percentage) {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(percentage);
        }

        if (mGPUImageView != null) {
            mGPUImageView.requestRender();
        }
    }

    public void save(String folderName, String fileName, GPUImageView.OnPictureSavedListener onPictureSavedListener) {
        mGPUImageView.saveToPictures(folderName, fileName, onPictureSavedListener);
    }

}
