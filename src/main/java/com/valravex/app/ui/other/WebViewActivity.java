/*
 * Shows a fixed start page in a JavaScript-enabled WebView and lets the user long-press an image
 * to save it. onCreateContextMenu stores the pressed image's URL in mStringUrl and offers save or
 * cancel. Choosing save runs downloadPickPhoto, whose background task fetches that URL into bmp
 * and then writes it as a JPEG file. The file is announced to the media scanner, and its path is
 * returned to the caller as the "result" extra with RESULT_OK before the activity finishes. A
 * search tutorial dialog is shown once, the first time the activity opens.
 */
package com.valravex.app.ui.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.model.MimeType;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.dialog.TutorialCustomDialog;
import com.valravex.app.utils.AsyncTaskCompat;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends BaseActivity {

	private static final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * Item ids for the image context menu; onContextItemSelected acts only on ACTION_SAVE, so
	 * ACTION_CANCEL just closes the menu.
	 */
	private static final int ACTION_SAVE = 0;
	private static final int ACTION_CANCEL = 1;
	/**
	 * Image from the last download, written by the background task and read right after by
	 * saveImageToSD on the same thread.
	 */
	private Bitmap bmp;
	private WebView mWebView;
	/**
	 * URL of the image last long-pressed, set in onCreateContextMenu and read by getBitmapFromURL.
	 */
	private String mStringUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		mWebView = (WebView)findViewById(R.id.webview);
		
	    mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getString(R.string.crear_icon_busqueda_popup_abrir_default_url_browser));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		// Without this registration a long press on the page would never reach
		// onCreateContextMenu.
		registerForContextMenu(mWebView);
		
        showSearchTutorial(R.layout.tutorial_search_layout);
	}
	
    private void showSearchTutorial(int layout){
    	// The tutorial appears only while the saved flag is false; saving true right after show()
    	// keeps it from appearing again.
    	if (!PreferencesTutorialManager.getShowSearchTutorial()){
			final TutorialCustomDialog tutorialCustomDialog = new TutorialCustomDialog(this, layout);
			TextView title1 = (TextView)tutorialCustomDialog.findViewById(R.id.title1);
			TextView title2 = (TextView)tutorialCustomDialog.findViewById(R.id.title2);
			TextView title3 = (TextView)tutorialCustomDialog.findViewById(R.id.title3);
			TextView title4 = (TextView)tutorialCustomDialog.findViewById(R.id.title4);
			TextView button_ok = (TextView)tutorialCustomDialog.findViewById(R.id.button_ok);
			TypefaceUtils.setTypeface(title1, "fonts/Lato-Bold.ttf");
			TypefaceUtils.setTypeface(title2, "fonts/Lato-Regular.ttf");
			TypefaceUtils.setTypeface(title3, "fonts/Lato-Bold.ttf");
			TypefaceUtils.setTypeface(title4, "fonts/Lato-Regular.ttf");
			TypefaceUtils.setTypeface(button_ok, "fonts/Lato-Bold.ttf");
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tutorialCustomDialog.dismiss();
				}
			});
			tutorialCustomDialog.show();
			PreferencesTutorialManager.saveShowSearchTutorial(true);
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    // The hit test says what lay under the long press; only images and linked images get the
	    // save and cancel entries.
	    WebView.HitTestResult result = ((WebView)v).getHitTestResult();
	    if (result != null) {
	      int type = result.getType();
	      if (type == WebView.HitTestResult.IMAGE_TYPE
	          || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	        // Menu options for an image.
	        mStringUrl = result.getExtra();
	        
	        menu.add(0, ACTION_SAVE, 0, getString(R.string.webview_save_image));
	        menu.add(0, ACTION_CANCEL, 0, getString(R.string.webview_cancel));

	      }
	    }
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
	   switch(item.getItemId()){
	  case ACTION_SAVE:
		  downloadPickPhoto();
	      break;
	    default:
	      break;
	    
	   }
	   // The superclass result is returned even after the save item is handled.
	   return super.onContextItemSelected(item);
	}
	

	private void downloadPickPhoto() {

		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.webview_download_message));
		// Download and write run off the main thread; the progress dialog is shown before the work
		// and hidden after it.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The order matters because saveImageToSD reads the bitmap stored here.
				bmp = getBitmapFromURL();
				saveImageToSD();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				progress.hide();
			}
		};
		AsyncTaskCompat.execute(task);
	}
	
    /**
     * Opens an HTTP connection to mStringUrl and decodes the body as a bitmap; an IOException,
     * including a malformed URL, is printed and null is returned, and decodeStream also yields
     * null for a body that is not an image.
     */
    private Bitmap getBitmapFromURL() {
        Bitmap bitmap = null;
        try {
            URL url = new URL(mStringUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
	

	/**
	 * Compresses bmp to JPEG at quality 100 in memory, creates the target file, writes the bytes
	 * and then returns the path. Any exception, such as a null bmp after a failed download, is
	 * printed and the activity stays open.
	 */
	private void saveImageToSD() {
        try {
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			File file = createFile();
			saveFile(bytes, file);

			setFinishResult(file);
        	LogD.d(TAG, "Imagen salvada");
        } catch (final Exception e){e.printStackTrace();}
	}

	/**
	 * Makes sure the image folders exist, creates an empty file under a generated image name and
	 * asks the media scanner to index it.
	 */
	private File createFile() throws IOException {
		Utils.initImagesFolders();
		File file = new File(Utils.getNameFileByMimeType(MimeType.IMAGE));
		file.createNewFile();
		refreshGallery(file);
		return file;
	}

	/**
	 * The whole in-memory buffer is written in a single call.
	 */
	private void saveFile(ByteArrayOutputStream bytes, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes.toByteArray());
		fos.close();
	}

	/**
	 * The caller reads the saved path from the "result" extra.
	 */
	private void setFinishResult(File file) {
		Intent intent = new Intent();
		intent.putExtra("result", file.toString());
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * Broadcasts a media scan request with the file's URI.
	 */
	private void refreshGallery(File file){
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(file);
	    mediaScanIntent.setData(contentUri);
	    sendBroadcast(mediaScanIntent);
	}

}
