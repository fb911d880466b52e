/*
 * Keeps one TCP connection to an icon server and drives a queue of icon requests over it. init
 * asks SystemManager for server info asynchronously, connects with a TIMEOUT limit, puts an
 * AuthRequest at the head of the queue and starts sending. queueRequest hands each request to a
 * thread pool, which merges icon fetches or appends them and then calls sendQueuedRequests. That
 * method starts or wakes a single worker running processRequestQueue, or re-runs init on a new
 * thread when the socket isn't ready. Failures close the socket and post REAUTH to the handler
 * after a growing delay, while a clean drain schedules an idle disconnect.
 */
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
import com.torravio.android.utils.logging.LogD;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IconSocketImpl extends IconSocket
{
	private static final String TAG = IconSocketImpl.class.getSimpleName();
	
	/**
	 * Used as the connect timeout, the socket read timeout and the polling limit in getResponse,
	 * all in milliseconds.
	 */
	private static final long TIMEOUT = 4000;		// Tiempo máximo desde que intentas leer respuesta hasta que estalla el timeout
	/**
	 * Base value and step for retryTime: each counted reauth adds 2000 ms, up to 30000.
	 */
	private static final int RETRY_TIME = 2000;	// Tiempo en milisegundos que le pasas al thread para que se duerma
	/**
	 * forceReauth asks for fresh server info only when the last good connection is older than
	 * these five minutes.
	 */
	private static final long IP_TIMEOUT = 1000 * 60 * 5;	// El tiempo que tomamos como válido la ip recibida por el authservice
	
	/**
	 * Delay before runnableDisconnect closes the socket after the queue drains without error.
	 */
	private static final long IDLE_SERVER_TIMEOUT = 1000 * 60 * 2;		// El tiempo que el servidor permanece dormido
	
	private Socket socket = null;
	/**
	 * Passed to getChatServerAsync. It starts true so the first init fetches fresh info, and is
	 * cleared after a successful result.
	 */
	private boolean forceAuthRequest = true;
	/**
	 * True means no worker should keep running: processRequestQueue checks it on every loop, and
	 * sendQueuedRequests treats it like a dead worker.
	 */
	private boolean requestThreadTerminate = true;
	private long mLastGoodConnection = 0;	// Cuándo fue la última vez que la conexión estuvo OK
	/**
	 * Reset on each new connection and set when an AuthResponse arrives, so later queued
	 * AuthRequests are skipped with jump level 1.
	 */
	private boolean sentAuth = false;		// Para saber cuándo la autenticación se envió al servidor
	/**
	 * Together with isChatServerInfoWaiting, makes init return early while a connection attempt is
	 * pending.
	 */
	private boolean isAuthenticating = false;
	private IconServer mLastIconServer = null;				// Esta es el servidor que indica AuthWS
	/**
	 * Work queue of enqueueExecutor; both are created on first use in queueRequest.
	 */
	private BlockingQueue<Runnable> mEnqueueThreads;
	private ThreadPoolExecutor enqueueExecutor;
	private boolean isChatServerInfoWaiting = false;
	
	/**
	 * Receives processed responses, REAUTH messages and the delayed disconnect.
	 */
	private Handler responseHandler;
	/**
	 * Current sleep used by tryReauth. An AuthResponse puts it back to RETRY_TIME.
	 */
	private int retryTime;
	/**
	 * The worker that drains requestQueue. sendQueuedRequests replaces it, and the worker nulls
	 * this field itself on exit.
	 */
	private Thread requestThread;
	
	// Esto lo uso para desconectar el socket cuando detecto que hay mucho tiempo sin uso de proceso. Lo libero del auth
	private Runnable runnableDisconnect = new Runnable() {
		
		@Override
		public void run() {
			// Drops any other pending post of this runnable before closing.
			if(responseHandler != null)
				responseHandler.removeCallbacks(runnableDisconnect);
			
			{
				LogD.d(TAG, "Desconectando por deshuso");
				
				close();
			}
		}
	};
	
	/**
	 * Set only after connecting and queuing auth. isInit() also requires the socket to be
	 * connected and not closed.
	 */
	private boolean isInit = false;

    public IconSocketImpl(IconServerResponseHandler responseHandler)
	{
        super(responseHandler);
		// The base constructor ignores its argument, so the handler is kept here.
		this.responseHandler = responseHandler;
		retryTime = RETRY_TIME;
    }
    
	/**
	 * Starts a full connect. It returns at once if an attempt is pending; otherwise it closes the
	 * old socket and asks SystemManager for server info. The callback does the connecting, so this
	 * method can return before any socket exists.
	 */
	public synchronized void init()
	{
		// Procedemos a autenticarnos
		LogD.d(TAG, "Iniciando, forzado? " + forceAuthRequest + ", socket nulo? " + (socket == null ? "YES" : "NO") + ", esta autenticando previamente? " + (isAuthenticating ? "YES" : "NO") + "          ESTANCIA: " + this.toString());
		
		for(StackTraceElement ste : Thread.currentThread().getStackTrace())
			LogD.d(TAG, ste.toString());
			
		if(isAuthenticating || isChatServerInfoWaiting)
			return;
		
		isAuthenticating = true;
		
		isChatServerInfoWaiting = true;
		
		// PRIMERO Cerrar
		close();
		
		// Set again because close() just reset isAuthenticating to false.
		isAuthenticating = true;
		isChatServerInfoWaiting = true;
		
		SystemManager.get().getChatServerAsync(forceAuthRequest, new AsyncHandler<ChatServerAuth>()
		{
			@Override
			public void onResult(ChatServerAuth result)
			{
				try
				{
					// Picks a server by random index from the list in the auth result.
					mLastIconServer = result.getIconsServers().get(
							(int) (Math.random() * (result.getIconsServers().size() - 1)));

					LogD.d(TAG, "Iniciando sugeridora " + mLastIconServer.getIp() + ":" + mLastIconServer.getPort());

					// Later inits reuse cached server info until forceReauth decides it is stale.
					forceAuthRequest = false;
					
					if(socket != null)
					{
						try
						{
							socket.close();
							socket = null;
						}
						catch (Exception e) {}
					}
					
					socket = new Socket();
					SocketAddress sockaddr = new InetSocketAddress(
							mLastIconServer.getIp(), mLastIconServer.getPort());

					// This method will block no more than timeout ms.
					socket.connect(sockaddr, (int) TIMEOUT);
					
					// From here on, reads on this socket also fail after TIMEOUT ms.
					socket.setSoTimeout((int) TIMEOUT);
					
					if (!socket.isConnected())
						throw new Exception();

					// Only reached after a successful connect: queues auth and starts sending.
					initAuxStep3();
				}
				catch (Throwable e)
				{
					// Any failure clears the socket and isAuthenticating, then goes through
					// tryReauth, which sleeps on this callback's thread before posting REAUTH.
					Log.d(TAG, "ERROR INIT sugeridora");

					socket = null;
					isAuthenticating = false;

					tryReauth();

					return;
				}
				finally
				{
					// Runs on both success and failure, so the next init is not blocked by this
					// flag.
					isChatServerInfoWaiting = false;
				}
			}
		});
	}
        
	/**
	 * Puts the auth request first, marks the connection as good and starts the worker. sentAuth is
	 * cleared so this new AuthRequest is actually sent instead of skipped.
	 */
	private void initAuxStep3()
	{
			AuthRequest request = new AuthRequest();
			
			reenqueueWith(request);
		
		isInit = true;
		
		mLastGoodConnection = System.currentTimeMillis();
		sentAuth = false;
		
		sendQueuedRequests();

		Log.d(TAG, "Ejecutado INIT con exito");
	}

	/**
	 * Removes each AuthRequest at the head of the queue and puts the given request first. For a
	 * queue of [Auth, Auth, GetIcons], the result is [request, GetIcons].
	 */
	private void reenqueueWith(IconServerRequest request) {
		synchronized (requestQueue) {
			// The cast relies on requestQueue being created as a LinkedList.
			LinkedList<IconServerRequest> c = (LinkedList<IconServerRequest>) requestQueue;
			
			// Sacar todos los AuthRequest de la lista
			while(!c.isEmpty() && c.getFirst() instanceof AuthRequest)
				c.removeFirst();
			
			c.addFirst(request);
		}
	}
	
	/**
	 * Any exception while querying the socket counts as not ready.
	 */
	public boolean isInit() 	{	
		try
		{
			return (isInit && socket != null && socket.isConnected() && !socket.isClosed());
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Shared by the enqueue pool, the worker thread and reenqueueWith. Every add, poll or removal
	 * locks on the queue itself.
	 */
	private final Queue<IconServerRequest> requestQueue = new LinkedList<IconServerRequest>();
	@Override
	public void queueRequest(final IconServerRequest request)
	{
		// The pool has one thread per available processor and an unbounded work queue.
		if (enqueueExecutor == null) {
			mEnqueueThreads = new LinkedBlockingQueue<Runnable>();
			int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
			int KEEP_ALIVE_TIME = 1;
			TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
			enqueueExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES,
					KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mEnqueueThreads);
		}
		
		enqueueExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// A GetIcons2Request is first folded into queued GetIcons2Requests. The head is
				// skipped because the worker may already be sending it.
				if(request instanceof GetIcons2Request)
				{
					boolean mixed = false;
					
					// Hacer MIX
					synchronized (requestQueue)
					{
						for (IconServerRequest req : requestQueue)
						{
							if (req.equals(requestQueue.peek()))
								continue;

							if (req instanceof GetIcons2Request)
							{
								GetIcons2Request gir = (GetIcons2Request) req;
								GetIcons2Request r2 = (GetIcons2Request) request;

								LogD.d("ICONSOCKET","MEZCLANDO request de " + gir.countIcons() + " con " + r2.countIcons());
								
								// Targets holding 30 or more icons are skipped, and mixIcons is
								// called with 30 as its limit.
								if (gir.countIcons() >= 30) // Si ya tiene 30 o más, no se mezcla
									continue;

								gir.mixIcons(r2, 30);
								
								LogD.d("ICONSOCKET","MEZCLANDO FIN request de " + gir.countIcons() + " con " + r2.countIcons());

								// If the new request ends with zero icons it is not queued;
								// otherwise what remains of it is appended at the tail.
								if (r2.countIcons() == 0) {
									// mix completo
									mixed = true;
									break;
								}
							}
						}
					}

					if (!mixed) {
						synchronized (requestQueue) {
							requestQueue.add(request);
						}
					}
				}
				else
				{
					if(request instanceof SuggestIcons2Request)
					{
						// Records the latest suggest query in a static field.
						SuggestIcons2Request.LAST_QUERY = ((SuggestIcons2Request) request).query;
					}
					
					synchronized (requestQueue) {
						requestQueue.add(request);
					}
				}

				// Every enqueue, merged or not, nudges the worker or triggers a reconnect.
				sendQueuedRequests();
			}
		});
	}
	
	/**
	 * Moves the reconnect check to a new thread so the caller returns at once.
	 */
	private void initSync()
	{
		LogD.d(TAG, "INITSYNC");
		for(StackTraceElement ste : Thread.currentThread().getStackTrace())
			LogD.d(TAG, ste.toString());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initSyncAux();	
			}
		}).start();
	}
	
	private void initSyncAux()
	{
		synchronized (this) {

			// Only reconnects when not ready and no attempt is pending. Otherwise the request
			// waits for that attempt's initAuxStep3 to start the worker.
			if(!isInit() && !isAuthenticating && !isChatServerInfoWaiting)
			{
				try
				{
					synchronized (this) {
						close();
						
						if(requestThread != null && requestThread.isAlive())
						{
							{
								// Stops the old worker with the flag plus an interrupt, then waits
								// at most 500 ms for it to end.
								requestThreadTerminate = true;
								LogD.d("TMP", "Matando educadamente");
								
								requestThread.interrupt();
								
								try
								{
									requestThread.join(500);
								}
								catch (Exception e) { }
								
								requestThread = null;
							}
						}
					}
					
					// init runs on yet another thread and takes this object's lock there.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							synchronized (IconSocketImpl.this) {
								init();
							}
						}
					}).start();

				}
				catch(Exception e) {
				}
			}
		}
	}

	/**
	 * When connected, starts a fresh worker if none is alive or the flag marks it as stopping,
	 * first interrupting the old one and waiting up to 200 ms for it. A live worker is instead
	 * interrupted only when it is waiting or timed-waiting, or when retryTime is above its base.
	 * When not connected, it hands off to initSync.
	 */
	private synchronized void sendQueuedRequests()
	{
		if(isInit())
		{
			if(requestThread == null || !requestThread.isAlive() || requestThreadTerminate)
			{
				if(requestThread != null)
				{
					requestThreadTerminate = true;
					
					try
					{
						requestThread.interrupt();
						
						requestThread.join(200);
					}
					catch (Exception e) {}
				}
				
				// Cleared before start so the new worker's loop actually runs.
				requestThreadTerminate = false;
				
				requestThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						processRequestQueue();
					}
				}); 
				
				requestThread.start();
			}
			else
			{
				// Necesitamos forzar a que el hilo de requests tome las peticiones
				try
				{
					if(requestThread != null)
						if(requestThread.getState() == Thread.State.TIMED_WAITING || retryTime > RETRY_TIME || requestThread.getState() == Thread.State.WAITING)
						{
							requestThread.interrupt();
						}
				}
				catch (Exception e) {}
			}
		}
		else
		{
			initSync();
		}
	}
	
	/**
	 * Worker loop: peeks at the head, uses its jump level to skip it, fake it or send it, and
	 * polls it only after handling, so a request stays at the head while in flight. A failure ends
	 * the loop and leads to tryReauth; a clean drain schedules the idle disconnect.
	 */
	private void processRequestQueue()
	{
		boolean reAuth = false;
		
		try
		{
    		// Also exits as soon as another thread sets requestThreadTerminate.
    		while (!requestThreadTerminate && !requestQueue.isEmpty())
    		{
				IconServerRequest req = null;

				synchronized (requestQueue) {
					req = requestQueue.peek();
				}

    			int jump_level = 0;

				if(req instanceof SuggestIcons2Request)
				{
					// Level 1 skips the request, level 2 answers a suggest locally, and any other
					// value sends it.
					jump_level = ((SuggestIcons2Request) req).jumpLevel();
					LogD.d("ICONSOCKET","Jump level " + jump_level + " para " + ((SuggestIcons2Request) req).query);
				}
				else if(req instanceof AuthRequest)
				{
					if(sentAuth)
						jump_level = 1; // Obviar porque es un authtrequest y nosotros ya estamos autenticados
				}
				else if(req instanceof GetIcons2Request)
				{
					jump_level = ((GetIcons2Request) req).jumpLevel();
				}

    			if(jump_level == 1)
    			{
					// Obviar
					LogD.d("ICONSOCKET","Obviando");
				}
				else if(jump_level == 2)
				{
					// Simular respuesta
					consumeFakeResponseSuggest(((SuggestIcons2Request) req).query);
				}
    			else
    			{
		    		// Writes the request, then blocks up to TIMEOUT ms for the first response
		    		// byte.
		    		sendRequestToServer(req);
					
		    		// Consumir respuesta y eliminar si es que todo ha sido satisfactorio
		    		if(consumeResponse(req))
					{

					}
		    		else
		    		{
		    			// On failure, a request flagged for removal is dropped before the throw.
		    			// Other requests stay at the head and are sent again after reauth.
		    			if(req.isFailRemoveFromQueue())
							synchronized (requestQueue) {
								requestQueue.poll();
							}
		
		    			throw new Exception("Llamada: " + req.getClass().toString());
		    		}
    			}

    			// Si esa petición se completó, podemos eliminarla de la cola
    			synchronized (requestQueue) {
					requestQueue.poll();
				}
    		}
    	}
    	catch (Exception e)
    	{
    		LogD.d(TAG, "ERROR PROCESANDO LA COLA: " + e.getMessage());
    		e.printStackTrace();
    		
    		reAuth = true;
    	}
		finally
		{
			// Always runs, so the next sendQueuedRequests starts a new worker.
			requestThreadTerminate = true;
			requestThread = null;
		}
    	
    	if(reAuth)
    	{
    		// Intentar autenticar
    		tryReauth();
    	}
    	else
    	{
			// Clean drain: the socket closes after two minutes unless close() cancels this first.
			responseHandler.postDelayed(runnableDisconnect, IDLE_SERVER_TIMEOUT);
		}
	}

	/**
	 * Builds a response with no socket and lets it post a locally made result for the query to the
	 * handler.
	 */
	private void consumeFakeResponseSuggest(String query) {
		SuggestIcon2ServerResponse si = new SuggestIcon2ServerResponse(null);
		si.processFakeResponse(responseHandler, query);
	}

	/**
	 * Closes the socket, sleeps retryTime on the calling thread, then posts REAUTH unless a
	 * connection came up meanwhile. Successive calls sleep 2000, 4000, 6000 ms and so on, capped
	 * at 30000.
	 */
	private void tryReauth()
	{
		try
		{
			// Primero, dormir un ratito. Hay que liberar el hilo principal y al rato
			// se arranca el reauth
			close();
			
			LogD.d(TAG, "Cerrando hilo y durmiendo " + retryTime);
			
			// Clears any pending interrupt so the sleep is not cut short at once.
			Thread.interrupted();
			Thread.sleep(retryTime);

			if(isInit || isAuthenticating)
				return;
		
			retryTime += RETRY_TIME;
			
			if(retryTime > 30000)
				retryTime = 30000;
		}
		catch(InterruptedException e)
		{
		}
		
		// Also reached after an interrupted sleep, which skips the retryTime increase.
		sendReauthToMessageHandler();
	}
	
	private void sendReauthToMessageHandler()
	{
		// The REAUTH code arrives as a message on the response handler's own thread.
		Message msg = responseHandler.obtainMessage(IconsServerOperation.REAUTH.getCode());
		responseHandler.sendMessage(msg);
	}

	/**
	 * Each call generates the request bytes twice: once for the log line and once for the write.
	 */
	private void sendRequestToServer(IconServerRequest req) throws IOException
    {
		Log.d(TAG, req.generateBytes().toString());
        socket.getOutputStream().write(req.generateBytes());
        socket.getOutputStream().flush();
    }

	
	private boolean consumeResponse()
	{
		return consumeResponse(null);
	}
	
    /**
     * Reads one response and lets it process itself against the handler. Returns false when
     * nothing arrived in time or when process throws.
     */
    private boolean consumeResponse(IconServerRequest from)
    {
    	boolean res = false;
    	IconServerResponse response = getResponse();
    	
    	if (response != null)
        {
    		// A successful auth resets the backoff and lets later AuthRequests be skipped.
    		if(response instanceof AuthResponse)
    		{
    			// Petición autenticada
        		retryTime = RETRY_TIME;
        		sentAuth = true;
    			isAuthenticating = false;
    		}
    		else if(response instanceof GetIcons2ServerResponse)
    		{
				if(from != null && from instanceof GetIcons2Request)
				{
					// TODO: LIBERAR al handler cuándo ha terminado de atender esa request. Ver cuándo 
					// se genera esa petición sincrónicamente
				}
    		}
    		
    		try
    		{
    			res = response.process(responseHandler);
    		}
    		catch(Exception e) { }
        }
    	
    	return res;
    }
    
    /**
     * Polls available() every 5 ms until a byte arrives or TIMEOUT ms pass. It then reads the
     * one-byte opcode and lets the factory build the response. Returns null on timeout or any
     * error.
     */
    public IconServerResponse getResponse()
    {
    	IconServerResponse isr = null;

		try
		{	
			long timeout = System.currentTimeMillis();
			InputStream is = socket.getInputStream();
									
			while(is.available() == 0)
			{
				long reached = System.currentTimeMillis();
				// If the clock goes backwards, the start becomes 0, so the next check times out at
				// once.
				if(reached < timeout)
					timeout = 0;	// Se ha desincronizado los relojes!
				
				if(reached - timeout >= TIMEOUT)
					throw new IOException("TIEMPO AGOTADO");
				
				try
				{
					Thread.sleep(5);
				}
				catch (Exception e) { }
			}
			
			byte op = (byte) is.read();		// EOF no es posible porque está la comprobación previa del available
			
            Log.d(TAG, "getResponse() " + op);
			
			// Passes this socket so the response can read its body through readResponse.
			isr = IconServerResponseFactory.createResponse(op, this);
        }
		catch (Exception e)
		{
			Log.d(TAG, "getResponse - ERROR: " + e.getMessage());
		}
        
    	return isr;
    }
    
    /**
     * Loops until length bytes are read, each read asking only for what is still missing. Example:
     * with length 10, a first read of 6 leaves toRead at 4. On any exception it goes through
     * tryReauth and returns null.
     */
    public byte[] readResponse(int length)
    {
		try
		{
			byte maximum[] = new byte[length];
			
			InputStream is = socket.getInputStream();
			
            int read = 0;
            int toRead = maximum.length;
            
            while (read < maximum.length)
            {
            	read += is.read(maximum, read, toRead);
            	toRead = maximum.length - read;	
            }
            
            return maximum;
		}
		catch (Exception e)
		{
			tryReauth();
		}
		
		return null;
    }
    
    public boolean isClosed()
    {
    	return socket == null || socket.isClosed();
    }

	/**
	 * Cancels the idle disconnect and resets isAuthenticating and isInit, but keeps the socket
	 * field. isClosed and isInit then see the closed socket. isChatServerInfoWaiting is left
	 * unchanged.
	 */
	@Override
	public void close() {
		
		responseHandler.removeCallbacks(runnableDisconnect);
		
		isAuthenticating = false;		
		isInit = false;

		if(socket != null)
		{
			try
			{
				socket.close();
				
				LogD.d(TAG, "Sockets cerrados");
				
				for(StackTraceElement ste : Thread.currentThread().getStackTrace())
					LogD.d(TAG, ste.toString());
				
			} catch (IOException e)
			{ }
		}

	}

	/**
	 * Marks server info as stale only when the last good connection is older than IP_TIMEOUT. With
	 * mLastGoodConnection still 0, the difference is the whole clock value, so fresh info is
	 * requested.
	 */
	@Override
	public void forceReauth() {
		forceAuthRequest = (System.currentTimeMillis() - mLastGoodConnection > IP_TIMEOUT);
		 
		Log.d(TAG, "forceReauth, forzado? " + (forceAuthRequest ? "SI" : "NO"));
		
		for(StackTraceElement ste : Thread.currentThread().getStackTrace())
			LogD.d(TAG, ste.toString());
		
		tryReauth();
	}

	/**
	 * Takes the same path as forceReauth but leaves forceAuthRequest unchanged.
	 */
	@Override
	public void reauth() {
		Log.d(TAG, "reauth");
		
		for (StackTraceElement ste : Thread.currentThread().getStackTrace())
			LogD.d(TAG, ste.toString());
		
		tryReauth();
	}

    private class NotConnectedToInputStreamException extends RuntimeException { }

}
