/*
 * Turns one shared image into a square crop for a new icon. onCreate picks a timestamped JPEG path
 * under a fixed app folder on external storage, and the shared image is copied there: downloaded
 * for http(s) URIs, stream-copied in the background for one photos provider, or copied directly
 * through a file descriptor otherwise. The copy is opened in CropImage for a 1024x1024 crop, and
 * onActivityResult passes the cropped path to CreateNewIconInfoFragment. Other actions, non-image
 * types and refused URIs return to the main screen, and copy or crop failures finish the activity.
 */
package com.valravex.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.chats.NewGroupChatAddContactsFragment;
import com.valravex.app.ui.gallery.CreateNewIconInfoFragment;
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

public class SharingIconActivity extends BaseActivity {

	/**
	 * Shared by the copy step, the download task and the crop request, so all three read and write
	 * the same file.
	 */
	private String output_file_name;
	/**
	 * While true, back presses and the Up item are ignored; set from outside through
	 * setBackBlocked.
	 */
	private boolean mBackBlocked=false;
	private CreateNewIconInfoFragment createNewIconInfoFragment;
	private View progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_shareicon);
	    
	    progress = findViewById(R.id.progress);
	    
	    Utils.initImagesFolders();    	
    	// Second resolution, so two shares within the same second map to the same file name.
    	String timeStampFile = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		output_file_name = Environment.getExternalStorageDirectory() + File.separator + "Cuzz" + File.separator + "Cuzz Images"+ File.separator + timeStampFile + ".jpg";
		
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();

	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleSendImage(intent); 
	        } else {
	        	openChatsActivity();
	        }
	    } else {
	    	openChatsActivity();
	    }
	}
		
	private void handleSendImage(Intent in) {
	    Uri imageUri = (Uri)in.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null && !isAppDataFileUri(imageUri)) {
	    	// The progress view is hidden here and again after the delayed copy step.
	    	progress.setVisibility(View.GONE);
	    	prepareOriginalAndCrop(imageUri);
	    } else {
	    	openChatsActivity();
	    }
	}

	/**
	 * Refuses only file: URIs whose canonical path equals or lies inside the app data directory,
	 * or that can't be resolved.
	 */
	private boolean isAppDataFileUri(Uri uri) {
		if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String path = new File(uri.getPath()).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Equal aspect values give a square crop scaled to 1024x1024, and the cropped path is read
	 * back under the same image-path key; onActivityResult ignores request code 100 and treats any
	 * OK result carrying an intent as the crop.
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
	
	private void prepareOriginalAndCrop(final Uri data) {
		
		// The Handler uses the looper of the thread running onCreate, the main thread, so the copy
		// below runs there 500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	        public void run() {
	        	try {

	        		// Remote URIs are downloaded in the background, and the crop starts from the
	        		// task's onPostExecute.
	        		if (data.getScheme() != null && (data.getScheme().equals("http") || data.getScheme().equals("https"))) {
		        		AsyncTaskCompat.execute(new DownloadImageTask(data.toString(), output_file_name));
	        		} else if (data.toString().startsWith("content://com.google.android.apps.photos.content")) {
	        		    // The provider stream is opened here and read in the background by the
	        		    // task.
	        		    InputStream is = getContentResolver().openInputStream (Uri.parse (data.toString ()));
	        		    
	        		    AsyncTaskCompat.execute(new DownloadImageTask(is, output_file_name));
					} else {
						// Any other URI is copied synchronously through a file descriptor and then
						// cropped right away.
						ParcelFileDescriptor fileDescriptorImage = Utils.getFileDescriptorFromUri(com.valravex.app.ui.SharingIconActivity.this, data);
						FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptorImage);
						FileOutputStream out = new FileOutputStream(output_file_name);
						Utils.copyFile(in, out);
						in.close();
						out.flush();
						out.close();
						Uri mImageCaptureUri = Uri.fromFile(new File(output_file_name));						
						cropPhoto(mImageCaptureUri, output_file_name);
					}
	        	} catch (FileNotFoundException e) {
	        		LogD.e(TAG, "FileNotFoundException");
	        		finish();
				} catch (IOException e) {
					LogD.e(TAG, "IOException");
	        		finish();
				} catch (Exception e) {
					LogD.e(TAG, "Exception");
	        		finish();
				}
	        	progress.setVisibility(View.GONE);
	        }
	    }, 500);
	}

	/**
	 * Copies either a URL or an already open stream into the output file off the main thread, then
	 * starts the crop or shows an error back on the main thread.
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {

		private String path;
		private InputStream input;
		private String output_file_name;
		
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
				
				// A path takes precedence: its stream replaces input, while the stream constructor
				// leaves path null.
				if (path != null) {
					URL url = new URL(path);
	                URLConnection connection = url.openConnection();
	                connection.connect();
		        	input = new BufferedInputStream(url.openStream());
				}
				
				// With neither a path nor a stream, the task returns false.
				if (input != null) {
					OutputStream output = new FileOutputStream(output_file_name);
		
			        // Copies in 1024-byte chunks until read returns -1.
			        byte data[] = new byte[1024];
			        int count;
			        while ((count = input.read(data)) != -1) {
			            output.write(data, 0, count);
			        }
		
			        output.flush();
			        output.close();
			        input.close();
			        return true;
				}
	        } catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Malformed URLs and I/O errors also end here with false.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Uri mImageCaptureUri = Uri.fromFile(new File(output_file_name));
				cropPhoto(mImageCaptureUri, output_file_name);
			} else {
				Toast.makeText(SharingIconActivity.this, R.string.crear_icon_copy_crop_image_error, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Shows the contact picker in fragment_container, replacing whatever fragment was there.
	 */
	private void startShareIconActivity() {

        getSupportFragmentManager()
        	.beginTransaction()
        	.replace(R.id.fragment_container, NewGroupChatAddContactsFragment.newInstance(), NewGroupChatAddContactsFragment.class.getSimpleName())
        	.commit();
	}
	
	/**
	 * commitAllowingStateLoss lets the transaction go through even if state was already saved when
	 * the crop result arrives, where commit() would throw.
	 */
	private void startCreateIconActivity(String path) {
		AnalyticsManager.Instance.event("cut_image");
        createNewIconInfoFragment = CreateNewIconInfoFragment.newInstance(path);
        getSupportFragmentManager()
        	.beginTransaction()
        	.replace(R.id.fragment_container,
                createNewIconInfoFragment, createNewIconInfoFragment.getClass().getSimpleName())
            .commitAllowingStateLoss();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
      // Adds a fixed entry before the superclass saves, so the outgoing bundle is never empty.
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
      super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed crop finishes the activity; an OK result without data is reported
        // as cancelled to the caller.
        if (resultCode == RESULT_OK) {
        	
        	if (intent != null) {
	    		String path = intent.getStringExtra("image-path");
	    		startCreateIconActivity(path);
	    		progress.setVisibility(View.GONE);
        	} else {
        		setResult(RESULT_CANCELED);
        		finish();
        	}
        } else {
        	finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the Up press unhandled while back is blocked.
        if (item != null && ( item.getItemId() == android.R.id.home ) && mBackBlocked) {
            return false;
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }

    public void setBackBlocked(boolean value) {
        mBackBlocked = value;
    }

    @Override
    public void onBackPressed() {
        if(!mBackBlocked){
            super.onBackPressed();
        }
    }
    
    /**
     * Opens the main screen with the gallery:section extra set to 1 and finishes.
     */
    public void openChatsActivity() {
		Intent in = new Intent(this, MainActivity.class);
		in.putExtra("gallery:section", 1);
		startActivity(in);
		finish();
	}

	/**
	 * Finishes at once; the chat screen is started later from the lookup callback.
	 */
	private void openChatActivity(final CuzzContact contact) {
		ChatManager.get().findChatByFriendIdAsync(contact.getId(), false, new AsyncHandler<Chat>() {
			@Override
			public void onResult(Chat result) {
				Intent in = new Intent(SharingIconActivity.this, ChatActivity.class);
				in.putExtra("ChatActivity:id", result.getId());
				startActivity(in);
			}
		});
		finish();
	}

}
