package com.valravex.app.icons.framework.server;

import com.valravex.app.icons.framework.server.requests.IconServerRequest;
import com.valravex.app.icons.framework.server.responses.IconServerResponse;
import com.valravex.app.icons.framework.server.responses.IconServerResponseHandler;

public abstract class IconSocket
{
    private class NotConnectedToInputStreamException extends RuntimeException { }

	/**
	 * All four are milliseconds. TIMEOUT bounds both the connect and each wait for a response
	 * byte.
	 */
	protected static final long TIMEOUT = 4000;		// Tiempo máximo desde que intentas leer respuesta hasta que estalla el timeout
	protected static final int RETRY_TIME = 2000;	// Tiempo en milisegundos que le pasas al thread para que se duerma
	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes.
	 */
	protected static final long IP_TIMEOUT = 1000 * 60 * 5;	// El tiempo que tomamos como válido la ip recibida por el authservice
	
	/**
	 * 1000 * 60 * 2 = 120000 ms, two minutes of idle time before the socket is dropped.
	 */
	protected static final long IDLE_SERVER_TIMEOUT = 1000 * 60 * 2;		// El tiempo que el servidor permanece dormido

    /**
     * The handler is not kept here; subclasses must store it themselves.
     */
    public IconSocket(IconServerResponseHandler responseHandler) {}

    public abstract boolean isInit();
    public abstract void init();
	public abstract void queueRequest(IconServerRequest irs);
	public abstract void close();
	public abstract IconServerResponse getResponse();
	public abstract byte[] readResponse(int bytes);
	public abstract void forceReauth();
	public abstract void reauth();
	public abstract boolean isClosed();
}
