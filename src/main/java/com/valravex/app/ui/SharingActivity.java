/*
 * Receives content shared from other apps and forwards it to the chats the user picks. onCreate
 * dispatches on the intent's action and MIME type to a handler that stores the payload in shared
 * fields: escaped JSON text in mMessage with a null type, a local file path in mMessage with a
 * MimeType, or several scaled image paths in mMessages. Each handler then shows the contact picker
 * fragment or, on bad input, returns to the main chat list. When the picker reports its selection
 * through callbackData, text is saved and queued per chat, files up to 25 MB are saved as
 * media-loading messages and uploaded at once, and a single pick then opens that chat.
 */
package com.valravex.app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.images.ImageScaler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.MimeType;
import com.valravex.app.persistence.ChatMediaFileMessageDataSource;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.chats.MessageTransformer;
import com.valravex.app.ui.chats.NewGroupChatAddContactsFragment;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.gallery.PickMediaFromGallery;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharingActivity extends BaseActivity implements NewGroupChatAddContactsFragment.OnCallbackDataListener {

	/**
	 * Payload set by the handlers and read later by callbackData: escaped JSON text when type is
	 * null, otherwise a local file path; null when mMessages holds the paths instead.
	 */
	private String mMessage = "";
	/**
	 * Kind of payload, where null means plain text; callbackData branches on it, so each handler
	 * sets it before showing the picker.
	 */
	private MimeType type = null;
	/**
	 * Stays null except after a multiple-image share; callbackData checks it first, so when it is
	 * non-null mMessage is ignored.
	 */
	private List<String> mMessages = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_share);
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    // This local variable shadows the field; it holds the raw MIME type string from the
	    // intent, while the field is set by the handlers.
	    String type = intent.getType();

	    // Types that match no branch leave the activity on its empty share layout with no fragment
	    // shown.
	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if ("text/plain".equals(type)) {
	            handleSendText(intent); 
	        } else if (type.startsWith("image/")) {
	            handleSendImage(intent); 
	        } else if (type.startsWith("video/")) {
	        	handleSendVideo(intent); 
	        } else if (type.startsWith("audio/")) {
	        	handleSendAudio(intent); 
	        } else if (type.startsWith("text/x-v"))	{
	        	handleSendContact(intent);
	        }
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	        // Only images are accepted for multiple sends; other multi-item types fall through
	        // like unmatched single types.
	        if (type.startsWith("image/")) {
	        	handleSendMultipleImages(intent);
	        }
	    }
	}

	private void handleSendText(Intent intent) {
	    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	    // A missing EXTRA_TEXT goes straight back to the chat list instead of showing the picker.
	    if (sharedText != null) {
	    	mMessage = generateMessage(sharedText);
	        type = null;
	        startShareIconActivity();
	    } else {
	    	openChatsActivity();
	    }
	}
	
	private void handleSendContact(Intent intent) {
	    Uri vcardText = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    // The vCard arrives as a stream URI, not as text; file URIs inside the app's own data
	    // directory are refused like a missing URI.
	    if (vcardText != null && !isAppDataFileUri(vcardText)) {
	    	mMessage = resolveVCARD(vcardText);
	    	// resolveVCARD returns null only when the stream can't be opened; a read error still
	    	// yields the characters read so far.
	    	if (mMessage == null) {
	    		ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
	    		openChatsActivity();
	    		return;
	    	}
	    	type = MimeType.CONTACT;
    		try {
    			Utils.initFilesFolders();
    			String outputFileName = Utils.getNameFileByMimeType(type);
    			// The text is written with the platform default charset, and mMessage is then
    			// replaced by the file's path, so callbackData sends the vCard as a CONTACT file
    			// like any other media.
    			OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFileName));
    			os.write(mMessage.getBytes(), 0, mMessage.getBytes().length);
    			os.close();    			
    			mMessage = outputFileName;
    		} catch(FileNotFoundException e) {
    			ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
    			openChatsActivity();
    			return;
    		} catch(Exception e) {
    			ToastUtils.show(R.string.chat_adjuntos_video_grabar_video_no_sdcard);
    			openChatsActivity();
    			return;
    		}
	    	startShareIconActivity();
	    } else {
	    	openChatsActivity();
	    }
	}

	private void handleSendAudio(Intent intent) {
		
		Uri audioUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (audioUri != null && !isAppDataFileUri(audioUri)) {
			try {
				// The voice folders are created before the path is resolved; any exception in this
				// block returns to the chat list without a toast.
				Utils.initVoiceFolders();
				if (isAudio(audioUri)) {
					// mMessage becomes the file path resolved from the content URI, which
					// checkLenghtAndSendMediaFile later sizes with File.length().
					mMessage = PickMediaFromGallery.getPath(SharingActivity.this, audioUri);    				
					type = MimeType.AUDIO;
					startShareIconActivity();
				} else {
					ToastUtils.show(R.string.chat_adjuntos_galeria_error_no_video);
					openChatsActivity();
				}
			} catch(Exception e) {
				openChatsActivity();
			}
		} else {
			openChatsActivity();
		}
	}

	private boolean isAudio(Uri audioUri) {
		ContentResolver cR = ContextManager.get().getContentResolver();
		// Matches any resolved type containing audio, such as audio/mpeg; a URI whose type can't
		// be resolved makes this line throw, which handleSendAudio catches.
		return cR.getType(audioUri).contains("audio");
	}

	private boolean isAppDataFileUri(Uri uri) {
		// Only file: URIs are checked; content: and all other schemes return false and are
		// accepted.
		if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			// Canonical paths resolve .. segments and symlinks, so a path that climbs out of the
			// shared folder is compared by its real location.
			String path = new File(uri.getPath()).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			// The separator suffix keeps a sibling such as /data/data/pkg2 from matching a data
			// directory of /data/data/pkg.
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path that can't be resolved counts as inside, so callers reject it.
			return true;
		}
	}

	private void handleSendVideo(Intent intent) {
		Uri videoUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (videoUri != null && !isAppDataFileUri(videoUri)) {
			try {
				Utils.initVideosFolders();
				
				// The type is looked up through the content resolver rather than taken from the
				// intent, so data that doesn't resolve to a video type shows the error toast.
				if (isVideo(videoUri)) {
					mMessage = PickMediaFromGallery.getPath(SharingActivity.this, videoUri);    				
					type = MimeType.VIDEO;
					startShareIconActivity();
				} else {
					ToastUtils.show( R.string.chat_adjuntos_galeria_error_no_video);
					openChatsActivity();
				}
			} catch(Exception e) {
				openChatsActivity();
			}
		} else {
			openChatsActivity();
		}
	}

	private void handleSendImage(Intent intent) {
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null && !isAppDataFileUri(imageUri)) {
			try {
				ImageScaler imageScaler = new ImageScaler();
				// Scales the image into an app file and returns its path; a null result shows a
				// toast and falls through to the chat list.
				mMessage = imageScaler.scaleFromMediaUri(this, imageUri);
				type = MimeType.IMAGE;
				if(mMessage!=null)
				{
					startShareIconActivity();
					return;
				} else {
					ToastUtils.show(R.string.chat_adjuntos_enviar_imagen_imagen_pequena);
				}
			} catch (Exception e) {
				ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
			}
		}
	    // Reached on a null or refused URI, a null scaled path, or an exception; only the success
	    // path returns early above.
	    openChatsActivity();
	}

	private void startShareIconActivity() {

        // Shows the contact and group picker, which reports the selection back through
        // callbackData; replace() drops any earlier fragment in the container.
        getSupportFragmentManager()
        	.beginTransaction()
        	.replace(R.id.fragment_container, NewGroupChatAddContactsFragment.newInstance(), NewGroupChatAddContactsFragment.class.getSimpleName())
        	.commit();
	}

	private void handleSendMultipleImages(Intent intent) {
	  ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	  if (imageUris != null) {
		  try {
			  // mMessage is cleared so callbackData sends only the list.
			  mMessage = null;
			  mMessages = new ArrayList<String>();
			  ImageScaler imageScaler = new ImageScaler();
			  type = MimeType.IMAGE;
			  for(int i = 0; i < imageUris.size(); i++)	{
				  // Null entries and files in the app's data directory are skipped without
				  // aborting the batch.
				  if (imageUris.get(i) == null || isAppDataFileUri(imageUris.get(i))) {
					  continue;
				  }
				  String uri = imageScaler.scaleFromMediaUri(this, imageUris.get(i));
				  if( uri != null ) {
					  boolean exist = false;
					  // Duplicates are dropped by path, so two URIs whose scaled copies share a
					  // path are sent once.
					  for (String string : mMessages) {
						 if (string.equals(uri)) {
							 exist = true;
							 break;
						 } 
					  }
					  if (!exist) {
						  mMessages.add(uri);
					  }				  
				  }
			  }
			  
			  // If every entry was skipped or refused, this exception routes to the not-found
			  // toast and the chat list.
			  if (mMessages.size() == 0) {
				  throw new Exception("");
			  }
			  	  			  
			  startShareIconActivity();
		  	} catch (Exception e) {
		  		ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
		  		openChatsActivity();
		  	}
		} else {
		  openChatsActivity();
		}
	}

	/**
	 * Called by the picker with the chosen chats and contacts. Text goes through
	 * sendMessageToContact, video through the VIDEO check, and every other type sends each path in
	 * mMessages, or else mMessage, to every selected item, so 3 images picked for 2 chats create 6
	 * messages.
	 */
	@Override
	public void callbackData(final List<ContactCuzzerAndGroupCheckListAdapter.Item> data) {
		if (type == null) {
			for (ContactCuzzerAndGroupCheckListAdapter.Item c : data) {
				sendMessageToContact(mMessage, c);
			} 
		} else if (type == MimeType.VIDEO) {
			for (ContactCuzzerAndGroupCheckListAdapter.Item c : data) {
				// The last argument no longer matters: every file is sent at once through
				// AttachmentService.
				checkVideoMimeTypeAndLenghtAndSendMediaFile(c, mMessage, type, data.size() != 1);
			} 
		} else {
			for (ContactCuzzerAndGroupCheckListAdapter.Item c : data) {
				if (mMessages != null) {
					for (String m : mMessages) {
						checkLenghtAndSendMediaFile(c, m, type, data.size() != 1);			
					}
				} else {
					checkLenghtAndSendMediaFile(c, mMessage, type, data.size() != 1);
				}
			}
		}
		
        // A single chat item opens by its own id, a single contact after its chat is looked up;
        // several selections return to the chat list.
        if (data.size() == 1) {
        	if (data.get(0).isChat) {
        		openChatActivity(data.get(0).chat.getId());
        	} else {
    			openChatActivity(data.get(0).cuzzContact);
        	}
        } else {
        	openChatsActivity();
        }
	}
	
	/**
	 * Starts the main screen and finishes, so the share screen does not stay on the back stack.
	 */
	private void openChatsActivity() {
		Intent in = new Intent(SharingActivity.this, MainActivity.class);
		startActivity(in);
		finish();
	}

	private void openChatActivity(long chatId) {
		Intent in = new Intent(SharingActivity.this, ChatActivity.class);
		in.putExtra("ChatActivity:id", chatId);
		startActivity(in);
		finish();
	}

	/**
	 * finish() runs right away; the chat screen is started later from the lookup callback, with
	 * this activity as context.
	 */
	private void openChatActivity(final CuzzContact contact) {
		ChatManager.get().findChatByFriendIdAsync(contact.getId(), false, new AsyncHandler<Chat>() {
			@Override
			public void onResult(Chat result) {
				Intent in = new Intent(SharingActivity.this, ChatActivity.class);
				in.putExtra("ChatActivity:id", result.getId());
				startActivity(in);
			}
		});
		finish();
	}

	/**
	 * Escaping backslashes first keeps the backslashes added for quotes and newlines from being
	 * doubled; the input say "hi" becomes [{"text":"say \"hi\""}].
	 */
	private String generateMessage(String message) {		
	    // Backslashes are escaped before quotes and newlines, as MessageTransformer does, before
	    // wrapping in the JSON array.
	    return String.format("[{\"text\":\"%s\"}]", message.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\""));
	}
	
	private boolean isVideo(Uri imageUri) {	    
		ContentResolver cR = ContextManager.get().getContentResolver();
		return cR.getType(imageUri).contains("video");
	}
		
    /**
     * Forwards only VIDEO files to checkLenghtAndSendMediaFile; any other type shows the
     * invalid-file toast and sends nothing, and callbackData reaches it only with VIDEO.
     */
    private void checkVideoMimeTypeAndLenghtAndSendMediaFile(ContactCuzzerAndGroupCheckListAdapter.Item item, String outputFileName, MimeType mimeType, boolean forzeSend) {
		 if (mimeType == MimeType.VIDEO) {
        	checkLenghtAndSendMediaFile(item, outputFileName, mimeType, forzeSend);
        } else {
        	ToastUtils.show(R.string.chat_adjuntos_popup_error_archivo_invalido);
        }
	}	

	/**
	 * Reads the whole stream into a string; returns null only when the stream can't be opened, and
	 * an empty string for an empty stream.
	 */
	private String resolveVCARD(Uri uri) {
		ContentResolver cr = getContentResolver();
		InputStream stream = null;
		try {
			stream = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			LogD.d(TAG, "Error abriendo uri");
		}
		if (stream == null) {
			return null;
		}
	    StringBuffer fileContent = new StringBuffer("");

	    int ch;
	    try {
	        // The vCard is decoded as UTF-8, one char at a time.
	        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
	        while( (ch = reader.read()) != -1) {
	        	fileContent.append((char)ch);
	        }
		} catch (IOException e) {
			LogD.d(TAG, "Error leyendo fichero");
		}
		return new String(fileContent);
	}

    /**
     * Text goes through the normal queue: the found chat gets a new message, which is saved and
     * then picked up by sendPendingMessages.
     */
    private void sendMessageToContact(final String message, ContactCuzzerAndGroupCheckListAdapter.Item item) {
    	
    	// Chat items use their chat id and contact items the contact id; the boolean passed to the
    	// lookup is true only for group chats.
    	final long id;
    	if (item.isChat) {
    		id = item.chat.getChatId();
    	} else {
    		id = item.cuzzContact.getId();
    	}
    	ChatManager.get().findChatByFriendIdAsync(id, item.isChat && item.chat.isGroup(), new AsyncHandler<Chat>() {
    		@Override
    		public void onResult(Chat result) {
    			ChatMessage m = new ChatMessage(result, message);
    			ChatManager.get().saveMessage(m);
    			ChatManager.get().sendPendingMessages();
    		}
    	});
	}

    /**
     * Static, taking its Toast context from ContextManager. Returns true once the chat lookup is
     * started and false when the file is too large or any step throws; the media message itself is
     * saved later in the callback.
     */
    public static boolean checkLenghtAndSendMediaFile(ContactCuzzerAndGroupCheckListAdapter.Item item, final String outputFileName, final MimeType mimeType, final boolean forceSend) {
		try {
			File imageFile = new File(outputFileName);
			long fileLength = imageFile.length();
			// 25 MB
			if (fileLength <= 26214400L) {
		    	// The size is passed in KB, truncated: a 3,000,000-byte file gives 3000000 / 1024f
		    	// = 2929.69, cast to 2929.
		    	final String mediaMessage = MessageTransformer.convertMediaFileInfoToString(-1L, mimeType.getCode(), (long)(imageFile.length() / 1024f));
		    	long id;
		    	if (item.isChat) {
		    		id = item.chat.getChatId();
		    	} else {
		    		id = item.cuzzContact.getId();
		    	}
				ChatManager.get().findChatByFriendIdAsync(id, item.isChat && item.chat.isGroup(), new AsyncHandler<Chat>() {
			    	@Override
			    	public void onResult(Chat result) {
			    		// Uploaded now through AttachmentService, as the chat screen sends its own
			    		// attachments: the pending queue only sends text.
			    		saveMediaLoadingMessage(result, mediaMessage, outputFileName, mimeType.getCode(), true, false);
			    	}
			    });			
				return true;
			} else {
				Toast.makeText(ContextManager.get(), R.string.chat_adjuntos_popup_error_archivo_mucho_tamano, Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e) {
			Toast.makeText(ContextManager.get(), R.string.chat_adjuntos_popup_error_archivo_invalido, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
    
    /**
     * Wraps the media text in a new ChatMessage for the found chat and hands it to the overload
     * below.
     */
    private static ChatMessage saveMediaLoadingMessage(Chat chatConversation, String mediaMessage, String pathMediaFile, String mimetypeMediaFile, boolean forceSend, boolean isMedia) {
		ChatMessage chatMessage = new ChatMessage(chatConversation, mediaMessage);
		chatMessage = saveMediaLoadingMessage(chatMessage, pathMediaFile, mimetypeMediaFile, forceSend, isMedia);
		return chatMessage;
    }
    
    /**
     * Marks the message read, outside the normal send queue and as a loading placeholder, before
     * its file record is saved and the message updated.
     */
    private static ChatMessage saveMediaLoadingMessage(ChatMessage chatMessage, String pathMediaFile, String mimetypeMediaFile, boolean forceSend, boolean isMedia) {
		chatMessage.setIsRead(true);
		chatMessage.setState(ChatMessage.STATE_NO_HAS_TO_SEND);
		chatMessage.setType(ChatMessage.TYPE_MEDIA_LOADING);
		saveMediaMessage(chatMessage, pathMediaFile, mimetypeMediaFile, forceSend, isMedia);
		return chatMessage;
    }
    
    /**
     * updateMessage runs only after the path and MIME code are stored under the message id.
     */
    private static void saveMediaMessage(ChatMessage chatMessage, String pathMediaFile, String mimetypeMediaFile, boolean forceSend, boolean isMedia) {
		ChatMediaFileMessageDataSource db = new ChatMediaFileMessageDataSource();
		//Una vez que hemos grabado el mensaje HAY QUE GRABAR LA INFORMACIÓN DEL MIMETYPE Y LA RUTA DE LA IMAGEN
		db.saveMediaFileMessage(chatMessage.getMessageId(), pathMediaFile, mimetypeMediaFile);    		
		updateMessage(chatMessage, forceSend, isMedia);
    }

    private static void updateMessage(ChatMessage message, boolean forceSend, boolean isMedia) {
		ChatManager.get().updateMessage(message);
		// Sharing passes forceSend and not isMedia, so each file is sent at once with
		// sendPendingFile, through AttachmentService.
		if (forceSend) {
			if (isMedia) {
				ChatManager.get().sendPendingMessages();
			} else {
				ChatManager.get().sendPendingFile(message);
			}
		}
	}
}
