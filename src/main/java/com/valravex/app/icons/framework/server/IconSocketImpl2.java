package com.valravex.app.icons.framework.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.requests.AuthRequest;
import com.valravex.app.icons.framework.server.requests.GetIcons2Request;
import com.valravex.app.icons.framework.server.requests.IconServerRequest;
import com.valravex.app.icons.framework.server.requests.SuggestIcons2Request;
import com.valravex.app.icons.framework.server.responses.AuthResponse;
import com.valravex.app.icons.framework.server.responses.GetIcons2ServerResponse;
import com.valravex.app.icons.framework.server.responses.IconServerResponse;
import com.valravex.app.icons.framework.server.responses.IconServerResponseFactory;
import com.valravex.app.icons.framework.server.responses.IconServerResponseHandler;
import com.valravex.app.icons.framework.server.responses.SuggestIcon2ServerResponse;
import com.valravex.app.managers.SystemManager;
import com.valravex.app.server.api.ChatServerAuth;
import com.valravex.app.server.api.IconServer;
import com.valravex.app.ui.App;
import com.valravex.app.utils.ArrayExpirableQueue;
import com.torravio.android.utils.logging.LogD;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IconSocketImpl2 extends IconSocket {

    private static final String TAG = IconSocketImpl2.class.getSimpleName();
		
	// Sockets
	private Socket socket = null;

    // Si se fuerza, se fuerza autenticación
	private boolean forceAuthRequest = true;
		
	// Hilo de comunicación asíncrona
	private Thread requestThread;
	// Indicador de finalización de hilo
	private boolean requestThreadTerminate = true;
	// Cola de encolamiento de resoluciones
	private BlockingQueue<Runnable> mEnqueueThreads;
	// Fabricantes de encolamiento de resoluciones asíncronas
	private ThreadPoolExecutor enqueueExecutor;
			
	// Última vez que se inicializó la conexión correctamente
	private long mLastGoodConnection = 0;
	
	// Espera antes de reintentar la conexión en caso de error de red
	private int retryTime;
		
	// Flag de si se envió autenticación o no
	private boolean sentAuth = false;
	// Flag de si está ejecutándose autenticación
	private boolean isAuthenticating = false;	
	
	// Último servidor de iconos
	private IconServer mLastIconServer = null;	
	// Flag de si se está pidiendo servidor
	private boolean isChatServerInfoWaiting = false;		

    // Gestor de la cola sincrona, maneja los elementos expirados
	private ArrayExpirableQueue.ExpiredItemListener onQueueItemExpired = new ArrayExpirableQueue.ExpiredItemListener() {
		@Override
		public void onExpiredItem(ArrayExpirableQueue.ArrayExpirableItem item) {
			// Locking under the queue monitor before removal keeps the worker and merger from
			// using the expired item.
			synchronized (mQueue) {
				item.setLocked(true);
				mQueue.remove(item);
			}
			LogD.d(TAG, "EXPIRADO ELEMENTO " + item.getValue());
			try {
				IconServerRequest req = (IconServerRequest) item.getValue();
                req.onFailAction(responseHandler);
			}
			catch (Exception e) {
				LogD.d(TAG, "EXPIRADO, FALLO: " + e.getMessage());
			}
		}
	};

    private Handler responseHandler;

	// Desconexión por inactividad
	private Runnable runnableDisconnect = new Runnable() {
				
		@Override
		public void run() {
			// This disconnect timer removes any other copy of itself that is still pending, so it
			// runs only once.
			if (responseHandler != null) {
				responseHandler.removeCallbacks(runnableDisconnect);
			}
			
			LogD.d(TAG, "Desconectando por deshuso");
			close();			
		}
	};
	
	// Flag de inicialización
    private boolean isInit = false;
    private static final long IP_TIMEOUT = 5 * 60 * 1000;	// Cinco minutos y se vuelve a pedir el servidor de iconos
    private static final long IDLE_SERVER_TIMEOUT = 2 * 60 * 1000;

	private static final int RETRY_TIME = 2000;
	
	// Cola sincrona y temporizada de peticiones
	private final ArrayExpirableQueue<LinkedRequest> mQueue = new ArrayExpirableQueue<>();
    private static final long REQUEST_TIMEOUT = 5 * 1000;
    // Tiempo de espera de establecimiento de socket en la sugeridora para intentar otro
    private static final long TIMEOUT = 4 * 1000;

    public IconSocketImpl2(IconServerResponseHandler responseHandler) {
        super(responseHandler);
        mQueue.setOnExpiredItemListener(onQueueItemExpired);
        this.responseHandler = responseHandler;
        retryTime = RETRY_TIME;
    }
	
	// Primera fase PETICIÓN SERVIDOR -- aux step 2:
	//    Se piden los servidores
	// --> aux step 3
	//    Al terminar, arranca la cola (queueRequest) y se termina
    @Override
	public synchronized void init() {
		LogD.d(TAG, "Iniciando, forzado? " +
				forceAuthRequest + ", socket nulo? " + (socket == null ? "YES" : "NO") +
				", esta autenticando previamente? " + (isAuthenticating ? "YES" : "NO") +
				"          ESTANCIA: " + this.toString());
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			LogD.d(TAG, ste.toString());
		}
		// Both flags guard against running the server lookup twice at once; close() resets
		// isAuthenticating, so they are set again after it.
		if (!isAuthenticating && !isChatServerInfoWaiting) {
			isAuthenticating = true;
			isChatServerInfoWaiting = true;

			// Cierre de sesion en marcha
			close();

            // Asignacion de flags de autenticacion y espera
			isAuthenticating = true;
			isChatServerInfoWaiting = true;

			SystemManager.get().getChatServerAsync(forceAuthRequest, new AsyncHandler<ChatServerAuth>() {
                @Override
                public void onResult(ChatServerAuth result) {
                    try {

                        // Se elige un servidor aleatorio de iconos
                        mLastIconServer = result.getIconsServers().get((int) (Math.random() * result.getIconsServers().size()));
                        LogD.d(TAG, "Iniciando sugeridora " + mLastIconServer.getIp() + ":" + mLastIconServer.getPort());

                        // ya no se puede fozar autenticación
                        forceAuthRequest = false;

                        // Se cierra el socket si se sigue abierto
                        if (socket != null) {
                            try {
                                socket.close();
                                socket = null;
                            }
                            catch (Exception ex) {}
                        }

                        // Creacion de socket e intento de conexion
                        socket = new Socket();
                        SocketAddress sockaddr = new InetSocketAddress(mLastIconServer.getIp(), mLastIconServer.getPort());
                        socket.connect(sockaddr, (int) TIMEOUT);
                        socket.setSoTimeout((int) TIMEOUT);

                        // Tras esto, si esta conectado se continua en initAux3, de lo contrario se cancela
                        if (!socket.isConnected()) throw new Exception();
                        initAuxStep3();
                    }
                    catch (Throwable ethr) {
                        Log.d(TAG, "ERROR INIT sugeridora");
                        socket = null;
                        isAuthenticating = false;
                        tryReauth();
                    }
                    finally {
                        isChatServerInfoWaiting = false;
                    }
                }
            });
		}
	}
	
	// Segunda fase PETICIÓN SERVIDOR -- aux step 3:
	//    Conectado al socket servidor de iconos se autentica con el servidor de chat
	private void initAuxStep3() {
		// Reencolamiento de query
		AuthRequest request = new AuthRequest();
		// The AuthRequest goes to the head of the queue, so it is sent before any pending request.
		reenqueueWith(request);	

		// Se bloquea el inicio hasta que se reciba respuesta a la autenticación
		isInit = true;
		mLastGoodConnection = System.currentTimeMillis();
		
		// Envio de la autenticacion encolada y del resto de la cola
		sentAuth = false;
        sendQueuedRequests();
		Log.d(TAG, "Ejecutado INIT con exito");
	}

	// Reencola con máxima prioridad la petición indicada, el resto no se mueven
	private void reenqueueWith(IconServerRequest request) {
		LinkedRequest link = new LinkedRequest(request);
		mQueue.addFirst(link);
	}

	@Override
	public boolean isInit() {
		try {
            return isInit && socket != null && socket.isConnected() && !socket.isClosed();
		} catch (Exception ex) {
			return false;
		}
	}

	private class LinkedRequest extends ArrayExpirableQueue.ArrayExpirableItem<IconServerRequest> {
		public LinkedRequest(IconServerRequest value) {
			super(value, REQUEST_TIMEOUT);
		}
	}
	
	@Override
	public void queueRequest(final IconServerRequest request) {
		if (enqueueExecutor == null) {
			mEnqueueThreads = new LinkedBlockingQueue<Runnable>();
			final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();		
    		final int KEEP_ALIVE_TIME = 1;
    		final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

			enqueueExecutor = new ThreadPoolExecutor(
    				NUMBER_OF_CORES, 
    				NUMBER_OF_CORES, 
    				KEEP_ALIVE_TIME, 
    				KEEP_ALIVE_TIME_UNIT, 
    				mEnqueueThreads);
		}

		enqueueExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (request instanceof GetIcons2Request) {									
					boolean mixed = false;
					
					// Se intenta mezclar las peticiones con una peticion que todavia no ha salido de la cola
					synchronized (mQueue) {
						try {
							for (ArrayExpirableQueue.ArrayExpirableItem reqt : mQueue.getList()) {
								LinkedRequest req = (LinkedRequest)reqt;
								if (req.getLocked())
									continue;
									
								if (req.getValue() instanceof GetIcons2Request) {
									final int MIXED_REQUEST_MAX_SIZE = 30;
									
									GetIcons2Request gir = (GetIcons2Request) req.getValue();
									GetIcons2Request r2 = (GetIcons2Request) request;
									LogD.d("ICONSOCKET", "MEZCLANDO request de " + gir.countIcons() + " con " + r2.countIcons());
									
									// Only targets with fewer than 30 icons receive more; r2 keeps
									// whatever did not fit and is queued on its own.
									if (gir.countIcons() < MIXED_REQUEST_MAX_SIZE) {
										// Se mezclan las listas iconos
										gir.mixIcons(r2, MIXED_REQUEST_MAX_SIZE);
										
										LogD.d("ICONSOCKET", "MEZCLANDO FIN request de " + gir.countIcons() + 
												" con " + r2.countIcons());
										
										// Si se resolvieron todos los iconos
										if (r2.countIcons() == 0) {
											mixed = true;
											break;
										}
									}								
								}						
							}
						}
						catch (Throwable thr) {}
					}
					
					// SI no se ha agregado se encola
					if (!mixed) {
						synchronized (mQueue) {
							mQueue.addLast(new LinkedRequest(request));
							
						}
					}
				}		
				else {
					if (request instanceof SuggestIcons2Request) {
						// Records the newest query, which may be used to tell older suggestions
						// apart.
						SuggestIcons2Request.LAST_QUERY = ((SuggestIcons2Request)request).query;
					}

					// Se encola al final cualquier conjunto de datos, sin mezclar ni nada
					synchronized (mQueue) {
						mQueue.addLast(new LinkedRequest(request));
					}
				}				
							
				// Se intenta enviar la cola, si se puede
				sendQueuedRequests();	
			}
		});
	}

	private void initSync() {
		LogD.d(TAG, "INITSYNC");
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			LogD.d(TAG, ste.toString());
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initSyncAux();
			}
		}).start();		
	}
	
	private void initSyncAux() {
		synchronized (IconSocketImpl2.this) {
			// Si no se está inicializado
			if (!isInit() && !isAuthenticating && !isChatServerInfoWaiting) {
				try {
					synchronized(this) {
						// Se cierran los sockets
						close();
										
						// En caso de que el hilo aún siga vivo se fuerza el cierre.
				    	if (requestThread != null && requestThread.isAlive()) {
				    		requestThreadTerminate = true;
				    		LogD.d("TMP", "Matando educadamente");
				    		requestThread.interrupt();
				    		
				    		try {
				    			requestThread.join(500);
				    		}
				    		catch (Exception e) {}
				    		requestThread = null;
			    		}

					}
		    		
		    		// Se crea un hilo para procesar el inicio
					Thread crt = new Thread(new Runnable() {
						
						@Override
						public void run() {
							synchronized(IconSocketImpl2.this) {
                                init();
                            }
						}
					});

					// Comienza el hilo de inicio
					crt.start();	
				}	
				catch (Exception e) {}
			}
		}		
	}

	private synchronized void sendQueuedRequests() {
		if (isInit()) {
			if (requestThread != null && requestThread.isAlive() && !requestThreadTerminate) {
				try {
					if (requestThread != null) {
						// A worker that is waiting or sleeping, or that is in retry backoff, is
						// interrupted so it picks up the new items; a busy worker is left alone.
						if (requestThread.getState() == Thread.State.TIMED_WAITING || (retryTime > RETRY_TIME ||
								requestThread.getState() == Thread.State.WAITING)) {
							requestThread.interrupt();
						}
						else {
							return;
						}
					}
				}
				catch (Exception ex) {}
			}
			else {
				// Si el hilo aun existe
				if (requestThread != null) {
					// Se da un intento de terminar limpiamente
					requestThreadTerminate = true;
					
					try {
						requestThread.interrupt();
						requestThread.join(200);
					}
					catch (Exception e) {}
				}
				
				// Se permite al nuevo hilo procesar la cola
				requestThreadTerminate = false;
				
				// Se crea un hilo para procesar la cola
				requestThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Se conecta el hilo a un handler de excepciones
						Thread.setDefaultUncaughtExceptionHandler(App._unCaughtExceptionHandler);
						Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
						processRequestQueue();
					}
				});
				
				// Comienza el hilo de cola
				requestThread.start();	
			}
		}
		else {
			// Without a live connection, initialization runs on a separate thread instead of
			// sending.
			initSync();
		}
	}


    private void processRequestQueue() {
        boolean reAuth = false;
        try {
            ArrayExpirableQueue.ArrayExpirableItem current = null;

            // Procesado de lista, una petición, resolución, y una nueva petición

            while (!requestThreadTerminate && mQueue.getList().size() > 0) {
                synchronized (mQueue) {
                    if (current == null) {
                        // Items are taken in list order; when the previous one is still present
                        // the next one after it is used, and when it was removed (finished or
                        // expired) processing restarts from the head.
                        current = mQueue.getList().get(0);
                        // Locking marks the item as in flight, so queueRequest no longer merges
                        // icons into it.
                        current.setLocked(true);
                    } else {
                        int pos = mQueue.getList().indexOf(current);
                        if (pos == -1) {
                            current = mQueue.getList().get(0);
                        } else if (pos == mQueue.getList().size() - 1) {
                            // No hay más peticiones que procesar
                            break;
                        } else {
                            current = mQueue.getList().get(pos + 1);
                        }
                        current.setLocked(true);
                    }
                }

                IconServerRequest req = (IconServerRequest) current.getValue();

                if (!current.getDone()) {
                    int jump_level = 0;
                    if (req instanceof SuggestIcons2Request) {
                        jump_level = ((SuggestIcons2Request) req).jumpLevel();
                        LogD.d("ICONSOCKET", "Jump level " + jump_level + " para " +
                                ((SuggestIcons2Request) req).query);
                    } else if (req instanceof AuthRequest) {
                        // Authentication is sent only once per connection; when sentAuth is
                        // already set, the queued AuthRequest is skipped.
                        jump_level = sentAuth ? 1 : 0;
                    } else if (req instanceof GetIcons2Request) {
                        jump_level = ((GetIcons2Request) req).jumpLevel();
                    }
                    // Jump levels: 1 skips the request, 2 answers a suggestion locally without the
                    // network, 3 fails it at once, and any other value sends it to the server.
                    if (jump_level == 1)
                        LogD.d("ICONSOCKET", "Obviando");
                    else if (jump_level == 2) {
                        consumeFakeResponseSuggest(((SuggestIcons2Request) req).query);
                    } else if (jump_level == 3) {
                        req.onFailAction(responseHandler);
                    } else {
                        sendRequestToServer(req);
                        if (!consumeResponse(req)) {
                            // A failed request stays queued unless it asks to be removed; either
                            // way the thrown exception ends this thread and leads to
                            // reauthentication.
                            if (req.isFailRemoveFromQueue()) {
                                synchronized (mQueue) {
                                    current.setDone(true);
                                    current.setLocked(false);
                                    mQueue.remove(current);
                                }
                            }

                            throw new Exception("Llamada: " + req.getClass().toString());
                        }
                    }
                    synchronized (mQueue) {
                        current.setDone(true);
                        current.setLocked(false);
                        mQueue.remove(current);
                    }
                }
            }
        } catch (Exception e) {
            LogD.d(TAG, "ERROR PROCESANDO LA COLA: " + e.getMessage());
            e.printStackTrace();
            reAuth = true;
        } finally {
            // Marking the thread as terminated lets sendQueuedRequests start a fresh worker on the
            // next call.
            requestThreadTerminate = true;
            requestThread = null;
        }
        if (reAuth)
            tryReauth();
        else
            responseHandler.postDelayed(runnableDisconnect, IDLE_SERVER_TIMEOUT);
    }

    private void consumeFakeResponseSuggest(String query) {
        SuggestIcon2ServerResponse si = new SuggestIcon2ServerResponse(null);
        si.processFakeResponse(responseHandler, query);
    }

    /**
	 * Se reintenta la reautenticación
	 * 
	 * En caso de que se pueda, aumenta su espera hasta un máximo.
	 */
	private void tryReauth() {
		try {
			// Se cierran los sockets y de intenta
			close();
			LogD.d(TAG, "Cerrando hilo y durmiendo " + retryTime);

            // Clears any pending interrupt flag so the sleep below is not cut short at once.
            Thread.interrupted();
            Thread.sleep(retryTime);

			// Si entretanto se ha inicializado o se está autenticando, no se reintenta
			if (!isInit && !isAuthenticating) {
                retryTime += RETRY_TIME;
                // Each failed retry adds 2000 ms to the wait, up to a cap of 30000 ms; a
                // successful AuthResponse resets it to 2000.
                if (retryTime > 30000)
                    retryTime = 30000;
            }
            else {
                return;
            }
		}
		catch (InterruptedException e) {
		}
		
		sendReauthToMessageHandler();
	}

	private void sendReauthToMessageHandler() {
		Message msg;
		msg = responseHandler.obtainMessage(IconsServerOperation.REAUTH.getCode());		
		
		// Se llama al handler para que gestion el clientSocket 
		responseHandler.sendMessage(msg);
	}

    private void sendRequestToServer(IconServerRequest req) throws IOException {
        Log.d(TAG, req.generateBytes().toString());
        socket.getOutputStream().write(req.generateBytes());
        socket.getOutputStream().flush();
    }
	
	private boolean consumeResponse() {
        return consumeResponse(null);
	}

	private boolean consumeResponse(IconServerRequest from) {
		IconServerResponse response;			
		response = getResponse();
		
		boolean ok = false;
		if (response != null) {
			if (response instanceof AuthResponse) {
				retryTime = RETRY_TIME;
				sentAuth = true;
				isAuthenticating = false;
			}
			else {
				if (response instanceof GetIcons2ServerResponse && from != null && 
						from instanceof GetIcons2Request) {
					((GetIcons2ServerResponse)response).setFromRequest((GetIcons2Request)from);
				}
			}	
			
			try {
		    	ok = response.process(responseHandler);
		    } 
		    catch (Exception e) {} 
		}
		
	    return ok;
	}
		
	/**
	 * Lee la siguiente respuesta del servidor
	 */
	@Override
	public IconServerResponse getResponse() {
		IconServerResponse response= null;
		try {
			long timeout = System.currentTimeMillis();
			
			// Mientras no se anuncie nada por el canal se espera
			InputStream is = socket.getInputStream();
			while (is.available() == 0) {
				long reached = System.currentTimeMillis();
				// If the clock moved backwards, the start time is reset, so the elapsed-time check
				// still eventually fires.
				if (reached < timeout)
					timeout = 0;
				
				// Polls available() every 5 ms; with no data for TIMEOUT (4000 ms) a null response
				// is returned, and that counts as a failed call.
				if (reached - timeout >= TIMEOUT)
					throw new IOException("TIEMPO AGOTADO");
				
				try {
					Thread.sleep(5);
				}
				catch (Exception e) {}
			}
	        // The first byte is the operation code, and the factory chooses the response type from
	        // it.
	        byte op = (byte) is.read();
	        
	        Log.d(TAG, "getResponse() " + op);
			
		    response = IconServerResponseFactory.createResponse(op, this);
		}
		catch (Exception e) {
			Log.d(TAG, "getResponse - ERROR: " + e.getMessage());
			// Se fuerza el reintento estableciendo un null para que hagan el retry
			response = null;
		}
		
		return response;
	}
	
	/**
	 * Realiza lecturas hasta que llena el array y devuelve el array
	 * @param length Número de bytes
	 */
	@Override
	public byte[] readResponse(int length) {
		byte buffer[] = null;
		try {
			// Se lee hasta que se han conseguido tots los bytes
			
			buffer = new byte[length];
			int read = 0;
			InputStream is = socket.getInputStream();
			// read may return fewer bytes than asked for, so the loop continues until exactly
			// length bytes are in the buffer.
			while (read < length) {					
				int count = is.read(buffer, read, length-read);
				// Fin de flujo antes de completar la lectura
				if (count < 0)
					throw new IOException("Fin de flujo");
				read += count;
			}
		}
		catch (Throwable e) {
			// A short or failed read drops the connection and schedules reauthentication; callers
			// get null.
			tryReauth();
			buffer = null;
		}
		
		return buffer;
	}
	
	/**
	 * @return Indica si el clientSocket está o no cerrado
	 */
	@Override
	public boolean isClosed() {
		return socket == null || socket.isClosed();
	}
	
	/**
	 * Cierra la conexión actual
	 */
	@Override
	public void close() {
		// Eliminación de timeout
		responseHandler.removeCallbacks(runnableDisconnect);
		
		isAuthenticating = false;
		isInit = false;
		
		if (socket != null) {
			try {
				socket.close();
				LogD.d(TAG, "Sockets cerrados");
				
				for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
					LogD.d(TAG, ste.toString());
				}
			} 
			catch (IOException e) {} 
		}
	}

	/**
	 * Fuerza un reintento de inicialización
	 */
	@Override
	public void forceReauth() {
		// Si ha pasado tiempo suficiente se fuerza.
		forceAuthRequest = System.currentTimeMillis() - mLastGoodConnection > IP_TIMEOUT;
		Log.d(TAG, "forceReauth, forzado? " + (forceAuthRequest ? "SI" : "NO"));
		
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			LogD.d(TAG, ste.toString());
		}
		
		// Se intenta la login.
		tryReauth();
	}
	
	@Override
	public void reauth() {
		Log.d(TAG, "reauth");
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			LogD.d(TAG, ste.toString());
		}
		
		// Se intenta la login.
		tryReauth();
	}

	private class NotConnectedToInputStreamException extends RuntimeException {
	}
}
