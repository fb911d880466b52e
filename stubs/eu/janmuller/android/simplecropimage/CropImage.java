// Stand-in for simple-crop-image-lib eu.janmuller.android.simplecropimage.CropImage: shows the
// largest centred part of the image at the Intent's data with the asked aspect (aspectX:aspectY),
// scaled to outputX x outputY when "scale" is set; accepting saves it as JPEG to "image-path" and
// returns that path under "image-path".
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity implements View.OnClickListener {

    private Bitmap mCropped;
    private String mSavePath;
    private Button mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavePath = getIntent().getStringExtra("image-path");
        try {
            mCropped = crop(getIntent());
        } catch (IOException e) {
            mCropped = null;
        }
        if (mCropped == null || mSavePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The crop is fixed, with only Cancel and OK buttons, unlike the library's CropImage,
        // which lets the user move and resize a crop frame over the image before saving.
        ImageView image = new ImageView(this);
        image.setImageBitmap(mCropped);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(this);
        mSave = new Button(this);
        mSave.setText(android.R.string.ok);
        mSave.setOnClickListener(this);

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mSave, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == mSave) {
            try {
                OutputStream out = new FileOutputStream(mSavePath);
                mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                Intent result = new Intent();
                result.putExtra("image-path", mSavePath);
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap crop(Intent intent) throws IOException {
        Uri uri = intent.getData();
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        boolean scale = intent.getBooleanExtra("scale", false);

        // A large photo is decoded at a power-of-two fraction that keeps it at least twice the
        // asked size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (outputX > 0 && outputY > 0 && options.outWidth / (options.inSampleSize * 2) >= outputX * 2
                && options.outHeight / (options.inSampleSize * 2) >= outputY * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(uri, options);
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        if (scale && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
