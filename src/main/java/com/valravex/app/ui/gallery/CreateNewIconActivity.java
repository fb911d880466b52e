/*
 * Gets an image for a gallery icon from one of three sources, stores it as a JPEG on external
 * storage, and then passes it to a cropping screen. The int extra "item_gallery_extra" picks the
 * source: 0 is the content picker, 1 the camera, 2 the in-app web search. onCreate starts the
 * source activity, and onActivityResult moves through the steps by request code. Codes 0, 1 and 2
 * put the image into the target file, and doCropImage then starts the cropper under code 100. When
 * code 100 succeeds, a new icon shows an info fragment with the cropped path; otherwise the path
 * goes back to the caller. Each failure sets RESULT_CANCELED and finishes.
 */
package com.valravex.app.ui.gallery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.other.WebViewActivity;
import com.valravex.app.utils.AsyncTaskCompat;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.LogD;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateNewIconActivity extends BaseActivity {
    public static final String TAG = CreateNewIconActivity.class.getSimpleName();

    private Uri mImageCaptureUri;
    /**
     * Target JPEG path shared by the camera, the copy steps and the cropper. Under request 2 it is
     * replaced by the path returned by the web search screen.
     */
    private String output_file_name;

    /**
     * Source chosen by the caller: 0 picker, 1 camera, 2 web search. Any other value starts no
     * source activity.
     */
    private int itemType;
    /**
     * Static flag, reset to false each time the activity is created.
     */
    public static boolean ICON_CREATED = false;
    private CreateNewIconInfoFragment createNewIconInfoFragment;

    /**
     * When true, a successful crop shows CreateNewIconInfoFragment inside this activity instead of
     * returning the path to the caller.
     */
    private boolean newIcon;
    private View progressBar;

    /**
     * While true, the toolbar home press is not handled here. It is toggled from outside through
     * setBackBlocked.
     */
    private boolean mBackBlocked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_create_new_icon_layout);
        progressBar = findViewById(R.id.progress);

        Utils.initImagesFolders();

        itemType = getIntent().getIntExtra("item_gallery_extra", 0);
        newIcon = getIntent().getBooleanExtra("new_item_extra", false);
        ICON_CREATED = false;

        // A target path is built only when external storage is mounted. Otherwise, and on any
        // exception while starting the source, a toast is shown and the activity closes.
        String state = Environment.getExternalStorageState();

        try {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // The pattern gives eight date digits, an underscore and six time digits, so each
                // file is named after the second it was made, plus ".jpg".
                String timeStampFile = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                output_file_name = Environment.getExternalStorageDirectory() + File.separator +
                        "Cuzz" + File.separator + "Cuzz Images" + File.separator +
                        timeStampFile + ".jpg";

                switch (itemType) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 0);
                        break;
                    case 1:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes straight into output_file_name, so request 1 only has
                        // to crop that file.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output_file_name)));
                        takePictureIntent.putExtra("return-data", true);
                        startActivityForResult(takePictureIntent, 1);
                        break;
                    case 2:
                        // The web search screen returns its own file path in the "result" extra,
                        // which is read under request 2.
                        Intent intentSearch = new Intent(this, WebViewActivity.class);
                        startActivityForResult(intentSearch, 2);
                        break;
                }
            } else {
                Toast.makeText(this, R.string.crear_icon_no_sd_card, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch(Exception e) {
            Toast.makeText(this, R.string.crear_icon_no_sd_card, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false without calling super leaves the home press unhandled while back is
        // blocked. Other items and the unblocked case fall through to the base class.
        if(item != null && item.getItemId() == android.R.id.home && mBackBlocked) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setBackBlocked(boolean backBlocked){
        mBackBlocked = backBlocked;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The progress view is shown for every result. It is hidden again only at the end of the
        // delayed request-0 work or when the info fragment is shown.
        progressBar.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    try {
                        if (intent != null) {
                            final Uri data = intent.getData();
                            // A URI without a scheme is rejected with a toast, because the
                            // branches below choose how to read the image by scheme or prefix.
                            if(data != null && intent.getData().getScheme() != null) {
                                Handler handler = new Handler();
                                // The Runnable runs on the main thread 500 ms later, using the
                                // captured final data URI.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // http and https URIs are downloaded by
                                            // DownloadImageTask in the background, and the task
                                            // starts the crop when it finishes.
                                            if (data.getScheme() != null &&
                                                    (data.getScheme().equals("http") || data.getScheme().equals("https"))) {
                                                AsyncTaskCompat.execute(new DownloadImageTask(
                                                        data.toString(), output_file_name), new Void[] {});
                                            } else if (data.toString().startsWith("content://com.google.android.apps.photos.content")) {

                                                // Photos content URIs are opened here through the
                                                // content resolver, and the open stream is copied in
                                                // the background by DownloadImageTask.
                                                InputStream is = getContentResolver().openInputStream(Uri.parse(data.toString()));

                                                AsyncTaskCompat.execute(new DownloadImageTask(is, output_file_name), new Void[] {});

                                            } else {
                                                // Any other URI is copied synchronously on the main
                                                // thread through a file descriptor, and the crop
                                                // starts once both streams are closed.
                                                ParcelFileDescriptor fileDescriptorImage = Utils.getFileDescriptorFromUri(
                                                        CreateNewIconActivity.this, data);

                                                FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptorImage);
                                                FileOutputStream out = new FileOutputStream(output_file_name);
                                                Utils.copyFile(in, out);

                                                in.close();
                                                out.flush();
                                                out.close();
                                                doCropImage(output_file_name);
                                            }
                                        } catch (FileNotFoundException e) {
                                            LogD.e(TAG, "FileNotFoundException");
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        } catch (IOException e) {
                                            LogD.e(TAG, "IOException");
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        } catch (Exception e) {
                                            LogD.e(TAG, "Exception");
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                        // Reached after success and after every catch, so the
                                        // progress view is hidden either way.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, 500);
                            } else {
                                Toast.makeText(this, R.string.crear_icon_item_no_valido, Toast.LENGTH_SHORT).show();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        } else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    } catch (Exception e) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            } case 1: {
                if (resultCode == RESULT_OK) {
                    // The camera already wrote to output_file_name, so RESULT_OK only needs the
                    // crop.
                    doCropImage(output_file_name);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            } case 2: {
                if(resultCode == RESULT_OK) {
                    // The crop then works on the file returned by the web search screen, not on
                    // the timestamped one.
                    output_file_name = intent.getStringExtra("result");
                    doCropImage(output_file_name);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            } case 100: {
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // The cropper reports the written file in "image-path", the same key
                        // cropPhoto used to name it.
                        String path = intent.getStringExtra("image-path");
                        if(newIcon) {
                            AnalyticsManager.Instance.event("cut_image");
                            createNewIconInfoFragment = CreateNewIconInfoFragment
                                    .newInstance(path);

                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.new_content_frame, createNewIconInfoFragment)
                                    .commit();

                            progressBar.setVisibility(View.GONE);
                        } else {
                            // The reply swaps the keys. The cropped path goes under
                            // "item_gallery_extra" and the source type (0, 1 or 2) under
                            // "new_item_extra". CreateNewIconFragmentDialog reads the path from
                            // "item_gallery_extra".
                            Intent i = new Intent();
                            i.putExtra("item_gallery_extra", path);
                            i.putExtra("new_item_extra", getIntent().getIntExtra("item_gallery_extra", 0));
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Turns the path into a file URI kept in mImageCaptureUri. It reads only the image bounds,
     * since inJustDecodeBounds decodes no pixels, and then starts the cropper.
     */
    private void doCropImage(String output_file_name) {
        mImageCaptureUri = Uri.fromFile( new File(output_file_name));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImageCaptureUri.getPath(), options);
        final int width = options.outWidth;
        final int height = options.outHeight;

        cropPhoto(mImageCaptureUri, output_file_name);
    }

    /**
     * Starts CropImage under request 100 with a 1024 x 1024 output and a 1024:1024 (so 1:1)
     * aspect. The same path is passed as the data URI and as the "image-path" extra. A failure to
     * start is only logged.
     */
    private void cropPhoto(Uri mImageCaptureUri, String output_file_name) {

        try {
            Intent intent = new Intent(this, CropImage.class);
            intent.setData(mImageCaptureUri);
            intent.putExtra("outputX", 1024);
            intent.putExtra("outputY", 1024);
            intent.putExtra("aspectX", 1024);
            intent.putExtra("aspectY", 1024);
            intent.putExtra("scale", true);
            intent.putExtra("image-path", output_file_name);
            startActivityForResult(intent, 100);

        } catch (Exception e) {
            Log.e(TAG, "Error al lanzar la actividad de crop", e);
        }
    }

    /**
     * Copies an image into output_file_name off the main thread. The source is either a URL string
     * the task opens itself or a stream the caller already opened. The result goes to
     * onPostExecute on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
        private String path;
        private String output_file_name;
        private InputStream input;

        public DownloadImageTask(String path, String output_file_name) {
            this.path = path;
            this.output_file_name = output_file_name;
        }

        public DownloadImageTask(InputStream input, String output_file_name) {
            this.input = input;
            this.output_file_name = output_file_name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // With a URL, input is replaced by a buffered stream from url.openStream, which
                // opens its own connection separate from the one connected just above.
                if(path != null) {
                    URL url = new URL(path);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    input = new BufferedInputStream(url.openStream());
                }

                // Without a stream there is nothing to copy, and the task reports false.
                if(input != null) {
                    OutputStream output = new FileOutputStream(output_file_name);

                    // Copies in 1024-byte chunks until read returns -1. For example, a 3000-byte
                    // image takes reads of 1024, 1024 and 952 bytes.
                    byte data[] = new byte[1024];
                    int count;

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    return true;
                } else {
                    return false;
                }
            } catch (MalformedURLException e) {
                // Bad URLs and read or write errors are printed and reported as false.
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success continues to the crop with this task's file name. Failure only shows a
            // toast.
            if(result) {
                doCropImage(output_file_name);
            } else {
                Toast.makeText(CreateNewIconActivity.this, R.string.crear_icon_copy_crop_image_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
