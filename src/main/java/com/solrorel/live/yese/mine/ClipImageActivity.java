/*
 * The source bitmap is decoded once in onCreate and kept for the whole screen. The confirm button
 * crops, scales and writes it to a file, then ends the screen with a result. Every way out sets a
 * result before finish: a load failure, cancel, a save failure and success.
 */
package com.solrorel.live.yese.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrorel.live.yese.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Avatar clip screen. Shows the image given as the intent's data (a content:// or file:// Uri);
 * confirm cuts the centred square out of it, scaled down to at most AVATAR_SIZE pixels, saves it as
 * a PNG in the cache folder and returns RESULT_OK with that file's Uri as the data.
 */
public class ClipImageActivity extends Activity {

    private static final int AVATAR_SIZE = 400;
    private static final String CLIPPED_FILE_NAME = "clipped_avatar.png";

    private Bitmap mSourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);

        // Null here covers a missing Uri, a stream that cannot be opened and data that does not
        // decode as an image.
        mSourceBitmap = loadBitmap(getIntent().getData());
        if (mSourceBitmap == null) {
            Toast.makeText(this, R.string.choose_image_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            // Without this return, the listeners below would be set up on an activity that is
            // already finishing, with no bitmap.
            return;
        }
        ((ImageView) findViewById(R.id.clip_image_view)).setImageBitmap(mSourceBitmap);

        findViewById(R.id.clip_image_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.clip_image_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping, scaling and the file write all run on the click, on the main thread.
                Uri clippedUri = saveClippedImage();
                if (clippedUri == null) {
                    Toast.makeText(ClipImageActivity.this, R.string.choose_image_failed, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                } else {
                    Intent result = new Intent();
                    result.setData(clippedUri);
                    setResult(RESULT_OK, result);
                }
                // Reached on both the success and the failure path, so the screen always closes
                // after confirm.
                finish();
            }
        });
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream. openInputStream can return null, which is treated
        // as a failure.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Uri saveClippedImage() {
        // The largest centred square. For a 1200×800 image, side is 800, the x offset is 200 and
        // the y offset is 0; the square is then scaled to 400×400.
        int side = Math.min(mSourceBitmap.getWidth(), mSourceBitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(mSourceBitmap, (mSourceBitmap.getWidth() - side) / 2,
                (mSourceBitmap.getHeight() - side) / 2, side, side);
        // Squares no larger than AVATAR_SIZE keep their own size; a 300 px square stays 300.
        if (side > AVATAR_SIZE) {
            square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        }
        // The file name is fixed, so each confirm overwrites the previous clip.
        File clippedFile = new File(getCacheDir(), CLIPPED_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(clippedFile)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(clippedFile);
    }
}
