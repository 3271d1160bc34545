/*
 * STAND-IN for UCrop's crop screen (com.yalantis:ucrop is not served here). It crops the picture
 * to the asked aspect ratio around its centre, scales it down to the asked maximum size, writes
 * it as JPEG to the destination Uri and returns that Uri with RESULT_OK (UCrop.RESULT_ERROR and
 * the error when it cannot).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap picture;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(stream);
            }
            float ratio = in.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0) / in.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 1);
            int width = picture.getWidth(), height = picture.getHeight();
            if (ratio > 0) {
                width = Math.min(width, Math.round(height * ratio));
                height = Math.min(height, Math.round(width / ratio));
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min((float) in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / width,
                    (float) in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / height));
            Bitmap result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
