// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage.GPUImageFilter): the
// base filter type. No GPU filtering is done; GPUImageView shows its image as given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
