/*
 * Runs one chat-socket session over the streams it is given. init sends the key and waits for the
 * INIT answer on the calling thread, then starts a reader thread that loops until clear, a HALTED
 * frame or a read error. Outgoing frames from any thread go through the synchronized send, so one
 * frame never interleaves with another. The reader answers PUSH and D-CHECK from its own thread
 * and reports echoes and activity to the client. Every other frame is posted to the main thread as
 * a Dispatch. If the reader stops while still running, the listener is told once.
 */
package com.valravex.app.server.cuzz;

import android.os.Handler;
import android.os.Looper;

import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.async.AsyncHandler;
import com.torravio.android.utils.logging.LogD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Chat socket protocol. Every frame is a 40-byte CuzzHeader followed by getSize() payload bytes;
 * the PUSH, GR_CHANGE and SOCIAL payloads are JSON in UTF-8.
 * <ul>
 * <li>init: INIT with origin = user and the serverAuthKey (US-ASCII) as payload; the server
 * answers INIT when it accepts it.</li>
 * <li>Sent: PUSH (id = messageId, dest = peer, or group = group id), TYPING and ECHO.</li>
 * <li>Received (reader thread): PUSH is stored and answered with ACK, CHECK turns the message
 * sent, D-CHECK received (answered with D-CHECK-OK), TYPING, GR_CHANGE and SOCIAL go to
 * ChatManager, ECHO to the keep-alive. What touches the database or the views runs on the main
 * thread.</li>
 * </ul>
 */
public class CuzzProtocol {

  private static final String TAG = CuzzProtocol.class.getSimpleName();

  public interface ConnectionLostListener {
    void onConnectionLost();
  }

  private final CuzzConnectionClient mClient;
  private final BufferedOutputStream mOut;
  private final BufferedInputStream mIn;
  private final ConnectionLostListener mListener;
  /**
   * Bound to the main looper, so each Dispatch runs on the main thread whichever thread posts it.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Volatile because clear runs on a different thread from the reader, which checks the flag on
   * every loop and after every read.
   */
  private volatile boolean mRunning;

  public CuzzProtocol(CuzzConnectionClient client, BufferedOutputStream out, BufferedInputStream in,
                      ConnectionLostListener listener) {
    mClient = client;
    mOut = out;
    mIn = in;
    mListener = listener;
  }

  /**
   * Handshake; true when the server accepts the key, and then the reader starts.
   */
  public boolean init(String serverAuthKey) {
    try {
      // String.getBytes replaces characters outside US-ASCII with '?', so the key must be plain
      // ASCII to arrive intact.
      byte[] key = serverAuthKey.getBytes("US-ASCII");
      CuzzHeader header = newHeader(CuzzHeader.OP_INIT);
      header.setSize(key.length);
      send(header, key);

      // The answer is read before the reader thread exists, so nothing else reads the stream at
      // this point. Only its op is checked, and its payload is thrown away.
      CuzzHeader answer = new CuzzHeader(mOut, mIn);
      receive(answer);
      if (answer.getOp() != CuzzHeader.OP_INIT) {
        LogD.d(TAG, "Handshake rechazado");
        return false;
      }
    } catch (IOException e) {
      LogD.d(TAG, "Handshake fallido", e);
      return false;
    }
    // Set before the thread starts so that the reader loop does not exit on its first check.
    mRunning = true;
    new Thread(mReader, "CuzzProtocol").start();
    return true;
  }

  public void msgToPerson(ChatMessage message) throws IOException {
    CuzzHeader header = newMessageHeader(message);
    header.setDest(message.getTo());
    // The header carries the message's own id and date. The peer goes in dest here and in group
    // for msgToGroup, both taken from getTo.
    send(header, message.generateJsonBytes());
  }

  public void msgToGroup(ChatMessage message) throws IOException {
    CuzzHeader header = newMessageHeader(message);
    header.setGroup(message.getTo());
    send(header, message.generateJsonBytes());
  }

  public void sendTyping(long destination) throws IOException {
    CuzzHeader header = newHeader(CuzzHeader.OP_TYPING);
    header.setDest(destination);
    // TYPING writes no payload bytes after the header.
    send(header, null);
  }

  /**
   * A write error is not reported: the KeepAliveManager notices the missing answer.
   */
  public void sendEcho() {
    try {
      send(newHeader(CuzzHeader.OP_ECHO), null);
    } catch (IOException e) {
      LogD.d(TAG, "No se pudo enviar el eco", e);
    }
  }

  /**
   * Stops reading; the socket, which the client closes, is no longer reported as lost.
   */
  public void clear() {
    // Only the flag changes. A read already blocked in the reader returns when data arrives or the
    // socket is closed, and the reader then exits without calling the listener.
    mRunning = false;
  }

  private CuzzHeader newHeader(int op) {
    CuzzHeader header = new CuzzHeader(mOut, mIn);
    header.setOp(op);
    // Every outgoing frame carries the user id stored in PreferencesManager as origin, and the
    // current time in ms, which newMessageHeader replaces with the message date.
    header.setOrigin(PreferencesManager.getUserId());
    header.setTimestamp(System.currentTimeMillis());
    return header;
  }

  private CuzzHeader newMessageHeader(ChatMessage message) {
    CuzzHeader header = newHeader(CuzzHeader.OP_PUSH);
    header.setIdMsg(message.getMessageId());
    header.setTimestamp(message.getDate());
    return header;
  }

  /**
   * Header and payload go out together; senders on other threads wait their turn.
   */
  private synchronized void send(CuzzHeader header, byte[] payload) throws IOException {
    if (payload != null) header.setSize(payload.length);
    // Header, then payload, then a single flush, all inside the lock, so the frame leaves as one
    // unit. A null payload leaves the header's size as it was.
    header.print(CuzzHeader.SEND);
    header.execute(false);
    if (payload != null) mOut.write(payload);
    mOut.flush();
  }

  /**
   * Reads a whole header and returns its payload.
   */
  private byte[] receive(CuzzHeader header) throws IOException {
    int read = header.receive();
    // A single read can return fewer bytes than asked, so the loop tops up contentBytes until it
    // is full. A negative count at any point means the stream ended.
    while (read >= 0 && read < header.contentBytes.length) {
      int n = mIn.read(header.contentBytes, read, header.contentBytes.length - read);
      read = n < 0 ? -1 : read + n;
    }
    if (read < 0) throw new EOFException();

    // The size from the header is cast to int and read in full. A size of 0 gives an empty array
    // and no read.
    byte[] payload = new byte[(int) header.getSize()];
    int done = 0;
    while (done < payload.length) {
      int n = mIn.read(payload, done, payload.length - done);
      if (n < 0) throw new EOFException();
      done += n;
    }
    header.print(CuzzHeader.RECEIVE);
    return payload;
  }

  private void answer(CuzzHeader received, int op) throws IOException {
    // The reply is a copy of the received header with the same ids and addresses; only the op
    // changes, and the empty payload sets its size to 0.
    CuzzHeader header = (CuzzHeader) received.clone();
    header.setOp(op);
    send(header, new byte[0]);
  }

  private final Runnable mReader = new Runnable() {
    @Override
    public void run() {
      try {
        while (mRunning) {
          CuzzHeader header = new CuzzHeader(mOut, mIn);
          byte[] payload = receive(header);
          // A clear that lands during the blocking read drops the frame without dispatching it.
          if (!mRunning) return;

          int op = (int) header.getOp();
          // HALTED leaves the loop the same way a read error does, so the listener is called
          // unless clear ran first.
          if (op == CuzzHeader.OP_HALTED) break;
          if (op == CuzzHeader.OP_ECHO) {
            mClient.setEchoReceived();
          } else {
            if (op == CuzzHeader.OP_PUSH) {
              // ACK goes out from the reader thread before dispatch, so the server is answered
              // even if storing the message fails later on the main thread.
              answer(header, CuzzHeader.OP_ACK);
              mClient.notifyMessagingInteraction();
            } else if (op == CuzzHeader.OP_DCHECK) {
              answer(header, CuzzHeader.OP_DCHECK_OK);
            }
            // Every frame except ECHO is posted, unknown ops included; Dispatch ignores ops it
            // does not handle. The reader builds a new header each loop, so the posted objects are
            // never reused.
            mHandler.post(new Dispatch(header, payload));
          }
        }
      } catch (IOException e) {
        LogD.d(TAG, "Conexión cerrada", e);
      }
      // Clearing the flag first makes the listener run at most once, and never after clear.
      if (mRunning) {
        mRunning = false;
        mListener.onConnectionLost();
      }
    }
  };

  /**
   * Hands a received frame to ChatManager, on the main thread.
   */
  private static class Dispatch implements Runnable {

    private final CuzzHeader mHeader;
    private final byte[] mPayload;

    Dispatch(CuzzHeader header, byte[] payload) {
      mHeader = header;
      mPayload = payload;
    }

    @Override
    public void run() {
      try {
        // Any exception is logged and the frame is dropped, including bad JSON or a failed lookup.
        // ACK or D-CHECK-OK has already been sent by then.
        switch ((int) mHeader.getOp()) {
          case CuzzHeader.OP_PUSH:
            receiveMessage(JSONCuzzServerMessage.fromJSON(json()).toCuzzMessage());
            break;
          case CuzzHeader.OP_CHECK:
            updateState(ChatMessage.STATE_SENT);
            break;
          case CuzzHeader.OP_DCHECK:
            updateState(ChatMessage.STATE_RECEIVED);
            break;
          case CuzzHeader.OP_TYPING:
            ChatManager.get().receiveTyping(mHeader.getOrigin());
            break;
          case CuzzHeader.OP_GROUP_CHANGE:
            ChatInfoMessage info = new ChatInfoMessage();
            info.infoFromJson(json());
            // The group from the payload is updated, stamped with the frame's timestamp; views are
            // refreshed only when the update succeeds.
            ChatManager.get().updateGroup(info.getGroup(), mHeader.getTimestamp(), new CuzzAsyncClient.AsyncHandler() {
              @Override
              public void onSuccess(Object o) {
                ChatManager.get().notifyChanges();
              }

              @Override
              public void onFailure(ApiConstants.ErrorCode error) {
                LogD.e(TAG, "No se pudo actualizar el grupo: " + error);
              }
            });
            break;
          case CuzzHeader.OP_SOCIAL_NOTIFICATION:
            ChatManager.get().saveSocialNotifications(
                SocialNotificationsFactory.createArrayFromJsonObject(new JSONObject(json())));
            break;
        }
      } catch (Exception e) {
        LogD.e(TAG, "Paquete no válido", e);
      }
    }

    private String json() throws IOException {
      return new String(mPayload, "UTF-8");
    }

    /**
     * Received media wait to be downloaded.
     */
    private void receiveMessage(final ChatMessage message) {
      message.setState(ChatMessage.STATE_RECEIVED);
      // Any type from TYPE_MEDIA_HAS_TO_DOWNLOAD to TYPE_MEDIA_LOADED is set back to
      // TYPE_MEDIA_HAS_TO_DOWNLOAD, because the sender's file state does not apply on this device.
      if (message.getType() >= ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD && message.getType() <= ChatMessage.TYPE_MEDIA_LOADED) {
        message.setType(ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD);
      }
      // A group message is filed under the group (to); a one-to-one message is filed under its
      // sender (from).
      long friendId = message.isGroup() ? message.getTo() : message.getFrom();
      ChatManager.get().findChatByFriendIdAsync(friendId, message.isGroup(), new AsyncHandler<Chat>() {
        @Override
        public void onResult(Chat result) {
          // The local row id of the chat is set before saving, which links the message to that
          // chat.
          message.setChatId(result.getId());
          ChatManager.get().saveMessage(message);
          ChatManager.get().notifyChanges();
        }
      });
    }

    /**
     * CHECK carries the server's time, which becomes the message date.
     */
    private void updateState(int state) {
      // Looked up by the frame's message id; an id with no local message is ignored.
      ChatMessage message = new ChatMessagesDataSource().getMessage(mHeader.getIdMsg());
      if (message == null) return;
      message.setState(state);
      // D-CHECK changes only the state and leaves the date as it was.
      if (state == ChatMessage.STATE_SENT) message.setDate(mHeader.getTimestamp());
      ChatManager.get().saveMessage(message);
      ChatManager.get().notifyChanges();
    }
  }
}
