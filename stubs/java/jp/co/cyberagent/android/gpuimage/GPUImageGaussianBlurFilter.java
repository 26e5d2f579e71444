// Stand-in for GPUImage for Android 1.x
// (jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter): keeps its blur size. No GPU
// filtering is done.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float mBlurSize = 1f;

    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
    }
}
