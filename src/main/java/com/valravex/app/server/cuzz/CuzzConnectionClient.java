/*
 * Keeps one socket connection to the chat server alive and sends outgoing chat traffic over it.
 * connect() asks SystemManager for server details, opens the socket, wraps its streams in a
 * CuzzProtocol and runs the handshake; on success it starts keep-alive and sends the conversation
 * model's unsent messages. A lost connection, a failed message send or a connect error leads to
 * maybeStartReconnect, which throttles requests through MakeMeLazy and schedules a
 * ReconnectManager retry with a growing delay. closeConexionWithServer puts the client to rest and
 * blocks automatic reconnects for 20 seconds, while onStart lifts that block.
 */
package com.valravex.app.server.cuzz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.framework.SharePrivateIcons;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.SystemManager;
import com.valravex.app.model.ChatConversationModel;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.server.api.ChatServerAuth;
import com.valravex.app.utils.ConnectivityUtils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Acts as CuzzProtocol's connection-lost listener, and onConnectionLost only requests a reconnect.
 */
public class CuzzConnectionClient implements CuzzProtocol.ConnectionLostListener {

  public static final String TAG = CuzzConnectionClient.class.getSimpleName();

  private final SharePrivateIcons sharePrivateIcons = new SharePrivateIcons();
  /**
   * Written by connect() and its callback; isConnected() does not read it, since it checks the
   * socket and the keep-alive manager instead.
   */
  private boolean            isConnect;
  /**
   * The single shared instance, built lazily by getInstance().
   */
  private static CuzzConnectionClient cuzzSingleton;

  private Socket           clientSocket;
  //Controller
  private CuzzProtocol cuzzProtocol;
  private ReconnectManager mReconnectManager;
  private KeepAliveManager  mKeepAliveManager;

    private ChatConversationModel mConversationModel;

    /**
     * Shared throttle: reconnect requests run on a background thread at least 1500 ms apart, and
     * requests that arrive while one is pending are dropped.
     */
    private static MakeMeLazy mTickDelayed = new MakeMeLazy(1500);
    /**
     * Passed to getChatServerAsync; it is set after a failed handshake and cleared after a
     * successful one.
     */
    private boolean forceRequest;
    /**
     * Ensures mNetworkReceiver is registered only once; onDestroy resets it after unregistering.
     */
    boolean isListeningNetwork = false;

    /**
     * Set to true by closeConexionWithServer; reads fall back to false once 20 s (1000 * 20 ms)
     * have passed since the last set, so the reconnect block lifts by itself.
     */
    private RetroAtomicBoolean isForceCloseConexionServer = new RetroAtomicBoolean(1000 * 20, false);

    //PROPS
    private static final int RETRY_SHORT = 1000; //Reintentos cuando el teléfono tiene conexión de internet
    private static final int RETRY_LONG = 5000;//Reintentos cuando el teléfono no tiene internet

    /**
     * Private, so the client is obtained through getInstance(); both managers receive this client
     * as their owner.
     */
    private CuzzConnectionClient(){
        mConversationModel = ChatManager.get();

        mReconnectManager = new ReconnectManager(this);
        mKeepAliveManager = new KeepAliveManager(this);
        
        Log.d(TAG,"Se ha creado una nueva INSTANCIA");
    }

    /**
     * Returns the shared instance, building it on first use.
     */
    public static CuzzConnectionClient getInstance(){
        if(cuzzSingleton==null) cuzzSingleton = new CuzzConnectionClient();
        return cuzzSingleton;
    }

    /*
     * Reconecta si no hay conexión
     */
    public void onStart() {
        // Clears the rest flag first, because otherwise onMaybeStartReconnect would skip
        // scheduling while the 20 s block is still running.
        if ( !isConnected() ) {
            isForceCloseConexionServer.set(false);
            maybeStartReconnect();
            LogD.d(TAG, "Reconectando desde el metodo onStart");
        }
    }

    /*
     * Conectar al servidor
     * Devuelve false si no se pudo conectar, true si se conectó
     */
    public synchronized boolean connect() {

        // Set before the request is issued; the return below reads it, and the callback writes it
        // again after the handshake.
        isConnect = true;
        // Any scheduled retry is cancelled because this call now makes the attempt.
        mReconnectManager.stop();

        //Ejecutar peticion asyncrona
        SystemManager.get().getChatServerAsync(forceRequest, new AsyncHandler<ChatServerAuth>() {
            @Override
            public void onResult(ChatServerAuth result) {
                try {
                    // Only the first server in the auth result is used.
                    clientSocket = new Socket(result.getFirstServer().getIp(),result.getFirstServer().getPort());

                    try {
                        clientSocket.setKeepAlive(true);
                        // A timeout of 0 lets reads block without limit.
                        clientSocket.setSoTimeout(0);
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }

                    // The protocol writes and reads through buffered wrappers around the socket
                    // streams.
                    cuzzProtocol = new CuzzProtocol(CuzzConnectionClient.this, new BufferedOutputStream(clientSocket.getOutputStream()),
                            new BufferedInputStream(clientSocket.getInputStream()),CuzzConnectionClient.this);

                    // Handshake with the current auth data; its result picks the branch below.
                    boolean handshakeSuccessful = cuzzProtocol.init(SystemManager.get().getChatServerAuth());  //Handshake

                    if (handshakeSuccessful) {
                        // dispatchPendingMessages goes through isConnected(), which also checks
                        // mKeepAliveManager.isActive(), so keep-alive is started before it.
                        if(!mKeepAliveManager.isActive())  mKeepAliveManager.start();
                        //Conexión satisfactoria, se resetean los contadores de reintentos
                        mCurrentRetryCount = 0;
                        dispatchPendingMessages();
                        forceRequest = false;

                        isConnect = true;
                        LogD.d(TAG,"connect() MODE true");
                    } else {
                        // forceRequest is set so that the next getChatServerAsync call receives
                        // true.
                        isConnect = false;
                        forceRequest = true;
                        LogD.d(TAG,"connect() MODE false");
                    }
                } catch (SocketTimeoutException e) {
                    // Timeouts and other errors are handled the same way: the socket and protocol
                    // are torn down, then a throttled retry is requested.
                    isConnect = false;
                    LogD.e(TAG, "connect() timeout", e);
                    closeConnection();
                    maybeStartReconnect();
                } catch (Exception e) {
                    isConnect = false;
                    LogD.e(TAG, "connect() error", e);
                    closeConnection();
                    maybeStartReconnect();
                }
            }
        });
        // Reads isConnect after the request is issued; the callback may run later and change it.
        return  isConnect;
    }

    /*
     * Asumiendo que tenemos conexión, llamar connect() si el socket no está conectado
     * Devuelve el resultado de connect(), o false si ya estaba conectado o no hay red
     */
    public boolean initConnection() {

        //listener para saber cuando se tiene conexión( Y por lo tanto conectar si procede).
        if ( !isListeningNetwork ) {
            // Registers only on the first call; onDestroy unregisters and clears
            // isListeningNetwork, so a later call registers again.
            context.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isListeningNetwork = true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no usable network it returns false without trying, but the receiver stays
        // registered.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            Log.e(TAG, "connection request, but no network available");

            return false;
        } else {
            if ( isConnected() )  return false;
            else return connect();
        }
    }

    public void sendTyping(long destination) {
        try {
            // Typing notices are dropped without error while there is no protocol.
            if (cuzzProtocol != null) cuzzProtocol.sendTyping(destination);
        } catch (IOException e) {
            LogD.d(TAG, "Connection closed", e);
            // An I/O failure here only tears down the connection, and no retry is scheduled from
            // this path.
            closeConnection();
        }
    }

    /**
     * Clears the protocol, then the socket, ignoring errors from either, and always nulls both
     * references, so isConnected() reads false afterwards.
     */
    private void closeConnection() {
        if (cuzzProtocol != null) {
            try {
                cuzzProtocol.clear();
            }catch(Exception e){}
        }
        if (clientSocket != null) {
            try {
                clientSocket.close();
            }catch(Exception e){
                 e.printStackTrace();
            }
        }
        cuzzProtocol = null;
        clientSocket = null;
    }

    public void clearConnection() {
        closeConnection();
        LogD.d(TAG,"cerrando conexión...");
    }

    /*
     * Pone el servicio en reposo
     * Cierra toda la conexión con el servidor
     */
      public void closeConexionWithServer() {
          // Unlike closeConnection, each reference is nulled only when its own close step
          // succeeds.
          if ( clientSocket != null ) {
              try{
                  clientSocket.close();
                  clientSocket = null;
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          if ( cuzzProtocol != null ) {
              try{
                  cuzzProtocol.clear();
                  cuzzProtocol = null;
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
          // Stopping both managers and raising the force-close flag keeps onMaybeStartReconnect
          // from scheduling a retry for the next 20 s.
          mReconnectManager.stop();
          mKeepAliveManager.stop();
          isForceCloseConexionServer.set(true);
      }

    /*
     * Devuelve true si el socket está conectado
     * Es NO bloqueante
     */
    public boolean isConnected() {
        // Requires an open, connected socket and an active keep-alive manager; it does no I/O, so
        // it does not block.
        return clientSocket != null && !clientSocket.isClosed() && clientSocket.isConnected() && mKeepAliveManager.isActive();
    }

    public void sendMessage(final ChatMessage message) {

        // Validar que se tiene acceso a la información privada del destino
        allowPrivateAccess(message, new AsyncHandler<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The send runs only when the access check yields true; a false result drops this
                // send without a retry.
                if (result) {
                    try {
                        // A null protocol means there is no connection, so a reconnect is
                        // requested and nothing is sent.
                        if ( cuzzProtocol != null && message != null ) {
                            LogD.d(TAG, "Enviando mensaje: " + message.generateJson());

                            // Group messages and direct messages go through different protocol
                            // calls.
                            if(message.isGroup()) cuzzProtocol.msgToGroup(message);
                            else cuzzProtocol.msgToPerson(message);
                        } else {
                            //Cuando no esta conectado y se intenta enviar un mensaje, el servicio se
                            //deja en reposo y se establece un reintento de conexión.
                            maybeStartReconnect();
                            LogD.d(TAG, "Reconectando al intentar mandar un mensaje");
                        }
                    } catch (Exception e) {
                        // Any send failure also leads to a throttled reconnect request.
                        maybeStartReconnect();
                        LogD.d(TAG,"Reconectando al intentar mandar un mensaje (CATCH)");
                    }
                }
            }
        });
    }

    private void allowPrivateAccess(ChatMessage message, AsyncHandler<Boolean> handler) {
        sharePrivateIcons.allowPrivateAccess(message, handler);
    }

    /**
     * Hands off to the throttle, which runs onMaybeStartReconnect on a background thread; a call
     * made while another is still pending is ignored.
     */
    public synchronized void maybeStartReconnect() {
        mTickDelayed.tick(onMaybeStartReconnect);
    }

    /**
     * Counts reconnect attempts since the last successful handshake, is capped at 60, and sets the
     * next delay.
     */
    int mCurrentRetryCount;
    private Runnable onMaybeStartReconnect = new Runnable() {
        // The body is skipped when a retry is already scheduled or the client was put to rest
        // within the last 20 s.
        public void run() {
            // check if some other thread already has an active reconnection ready
            if ( !mReconnectManager.isActive() && !isForceCloseConexionServer.get() ) {  //COMPRUEBO SI AUN NO SE ESTA RECONECTANDO Y NO SE HA CERRADO EL SERVICIE IBA 20seg
              LogD.d(TAG, "Reconectando al perder la conexión.");
              clearConnection();
              // The delay is the base times the count before it is incremented, so the first retry
              // is immediate; the base is 1000 ms with network and 5000 ms without. Example: on
              // the third attempt with network the count is 2, giving 2000 ms; at the cap of 60
              // the wait is 60 s with network or 300 s without.
              int interval = (ConnectivityUtils.isConnected(ContextManager.get()) ? RETRY_SHORT:RETRY_LONG) * mCurrentRetryCount;
              mCurrentRetryCount++;
              if (mCurrentRetryCount > 60) {
                mCurrentRetryCount = 60;
              }
              Log.e(TAG, "maybeStartReconnect scheduling retry in " + interval);
              mReconnectManager.scheduleReconnection(interval);
            }
        }
    };

    /**
     * Application context from ContextManager, used to register the network receiver and to read
     * connectivity.
     */
    Context context = ContextManager.get();

    public void sendEcho() {
        // An echo is sent only while a protocol exists.
        if ( cuzzProtocol != null ) cuzzProtocol.sendEcho();
    }

    //ENRUTADOR DE MENSAJES SIN ENVIAR
    public void dispatchPendingMessages() {
        // Reconnects when the link is down and no retry is scheduled; otherwise each unsent
        // message goes through sendMessage and its access check.
        if (!isConnected() && !mReconnectManager.isActive()){
            onStart();
        }else{
            List<ChatMessage> messages = mConversationModel.getUnsentMessages();
            LogD.d(TAG,"Enviando mensajes...");
            for (ChatMessage m : messages) {
                sendMessage(m);
            }

            // A non-empty batch counts as messaging activity for the keep-alive manager.
            if (messages.size() > 0) notifyMessagingInteraction();
        }
    }
    public void notifyMessagingInteraction() {  mKeepAliveManager.notifyMessagingInteraction(); }

    private BroadcastReceiver mNetworkReceiver = new NetworkReceiver(this);

    /**
     * Each group of steps has its own catch, so a failure while unregistering still lets the
     * managers stop and the connection close.
     */
    public void onDestroy() {

        try {
            context.unregisterReceiver(mNetworkReceiver);
            isListeningNetwork = false;
        } catch (Exception e) {
            LogD.e(TAG,"Error on unregistering receiver when destroying CuzzConnectionClient", e);
        }
        try {
            mReconnectManager.stop();
            mKeepAliveManager.stop();
            clearConnection();
        } catch (Exception e) {
             LogD.e(TAG,"Error on clearConnection() when destroying CuzzConnectionClient", e);
        }

        Log.d(TAG,"CuzzConnectionClient Services Destroyed");
    }

    /**
     * Called by the protocol when the link drops, and sends the request into the throttled
     * reconnect.
     */
    @Override // NO BORRAR
    public void onConnectionLost() { maybeStartReconnect(); }

    /**
     * Passes received echoes on to the keep-alive manager.
     */
    public void setEchoReceived() { mKeepAliveManager.notifyEchoReceived(); }

    /**
     * Boolean that falls back to its default once more than timeout ms have passed since the last
     * set, or when the clock has moved backwards. Example with default false and 20000 ms: after
     * set(true) at t=0 it reads true until just after t=20000, then false.
     */
    private static class RetroAtomicBoolean     {

        private boolean mValue;
        private boolean mDefaultValue;
        private long mLastNoDefault = 0;
        private long mTimeout;

        public RetroAtomicBoolean(int timeout, boolean default_value) {
            mValue = default_value;
            mDefaultValue = default_value;
            mTimeout = timeout;
        }

        public void set(boolean value) {
            synchronized (this) {
                mLastNoDefault = System.currentTimeMillis();
                mValue = value;
            }
        }

        public boolean get() {
            synchronized (this) {
                // A default value never expires, so no clock check is made.
                if (mValue == mDefaultValue) return mValue;
                long cur = System.currentTimeMillis();
                if (cur < mLastNoDefault || System.currentTimeMillis() - mLastNoDefault > mTimeout) {
                    mValue = mDefaultValue;
                }
                return mValue;
            }
        }
    }

    /**
     * Throttle that runs a task on a new thread, keeps runs at least mMinDelay ms apart and
     * ignores ticks while one is pending.
     */
    private static class MakeMeLazy {

        private long mLast;
        private int mMinDelay;

        private RetroAtomicBoolean mEnded;

        public MakeMeLazy(int min_delay) {
            mLast = -1;
            mEnded = new RetroAtomicBoolean(3000, false);
            mMinDelay = min_delay;
        }

        public synchronized void tick(final Runnable runnable) {
            // A pending or running task blocks new ticks only up to mEnded's 3 s timeout; after
            // that a new tick goes ahead even if the old task has not finished.
            if (mEnded.get()) {
                return;
            }
            mEnded.set(true);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    long t = System.currentTimeMillis();
                    // Only the rest of the minimum gap is waited. Example with 1500 ms: last run
                    // at 10000 and now 10400, so it sleeps 1100 ms; an interrupted sleep simply
                    // runs early.
                    if (mLast != -1) {
                        if (t > mLast) {
                            t -= mLast;
                            if (t < mMinDelay) {
                                t = mMinDelay - t;
                                try {
                                    Thread.sleep(t);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                    // mLast records when the task starts, not when it ends.
                    mLast = System.currentTimeMillis();
                    runnable.run();
                    // Not reached if the task throws, so the block then lasts until the 3 s
                    // timeout.
                    mEnded.set(false);
                }
            });
            // Priority 4 is one step below Thread.NORM_PRIORITY, which is 5.
            t.setPriority(4);
            t.start();
        }
    }

}
