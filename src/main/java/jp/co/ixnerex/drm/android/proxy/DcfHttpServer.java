/*
 * run accepts connections and hands each one to a ConnectionWorker thread, which passes its
 * requests to one shared HttpService until the connection closes. The service's only handler
 * answers just the random token path. It parses any Range header against the DCF header's length,
 * sets 206 and Content-Range for partial requests, and takes the body from
 * inputSource.createHttpEntity. Workers sit in a list that is copied on every change, and once the
 * accept loop stops, every listed worker is interrupted and its connection shut.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;

import jp.co.ixnerex.toolbox.util.TbLog;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * Serves the content of inputSource, decrypted with encryptedKey, over HTTP on the loopback address to
 * whoever holds getUrl(). It runs as a daemon thread, and shutdown() stops it.
 */
public class DcfHttpServer extends Thread {
	private final TbLog log = TbLog.from(this);
	private final DcfInputSource inputSource;
	private final String token;
	private final ServerSocket serverSocket;
	private final HttpService httpService;
	
	/**
	 * addThread and removeThread swap in a fresh copy under the instance lock instead of editing
	 * the list in place.
	 */
	private ArrayList<ConnectionWorker> threads = new ArrayList<ConnectionWorker>();
	
	/**
	 * Creating one is enough: the constructor registers and starts the thread, which serves
	 * requests on its connection one after another with one shared context.
	 */
	final class ConnectionWorker extends Thread {
		final DefaultHttpServerConnection connection;
		
		ConnectionWorker(DefaultHttpServerConnection connection) {
			super();
			this.connection = connection;
			setDaemon(true);
			addThread(this);
			start();
		}
		
		public final void run() {
			
			try {
				final HttpContext context = new BasicHttpContext();
				while (!isInterrupted()) {
					if (!connection.isOpen()) {
						break;
					}
					httpService.handleRequest(connection, context);
				}
			} catch (ConnectionClosedException ex) {
				// the connection ended; it is cleaned up below
			} catch (IOException ex) {
			} catch (HttpException ex) {
			} catch (Exception ex) {
			} finally {
				// However the loop ends, the connection is shut and the worker leaves the list.
				try {
					connection.shutdown();
				} catch (IOException ignore) {
				}
				removeThread(this);
			}
			
		}
		
	}
	
	
	private void interruptAll() {
		// the list is replaced on every change, so iterating the current one is safe
		for (ConnectionWorker thread : threads) {
			thread.interrupt();
			// An interrupt does not end a blocked socket read; shutting the connection does.
			try {
				thread.connection.shutdown();
			} catch (IOException ignore) {
			}
		}
	}
	
	private synchronized void addThread(ConnectionWorker thread) {
		ArrayList<ConnectionWorker> list = new ArrayList<ConnectionWorker>(threads);
		list.add(thread);
		threads = list;
	}
	
	private synchronized void removeThread(ConnectionWorker thread) {
		ArrayList<ConnectionWorker> list = new ArrayList<ConnectionWorker>(threads);
		int index = list.indexOf(thread);
		if (index < 0) {
			return;
		}
		list.remove(index);
		threads = list;
	}
	
	/**
	 * Accept-Ranges is advertised only to HTTP/1.1 or later clients.
	 */
	static final ProtocolVersion HTTP_1_1 = new ProtocolVersion("HTTP", 1, 1);
	
	
	public DcfHttpServer(Context context,
			final DcfInputSource inputSource, final byte[] encryptedKey) {
		super("DcfHttpServer");
		
		this.setDaemon(true);
		
		this.inputSource = inputSource;
		// random path segment; only holders of the URL can fetch the content
		this.token = String.format("%016x", new SecureRandom().nextLong());
		
		try {
			// Port 0 lets the system pick a free port, which getUrl reads back; the backlog is 1.
			this.serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		} catch (IOException ex) {
			throw new RuntimeException("Could't open a server port.", ex);
		}
		
		// The interceptors add Date, Server, content length or chunking, and Connection headers to
		// each response.
		final BasicHttpProcessor httpproc = new BasicHttpProcessor();
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());
		
		HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		registry.register("*", new HttpRequestHandler() {
			
			public final void handle(HttpRequest request, HttpResponse response,
					HttpContext context) throws HttpException, IOException {
				// The URI must match exactly, so "/" + token + "?a=1" or a trailing slash also
				// gets 404.
				if (!request.getRequestLine().getUri().equals("/" + token)) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				Header rangeHeader = request.getFirstHeader("Range");
				// The DCF header must already be loaded here; a request without Range passes null.
				RangeHeader range = RangeHeader.parse(inputSource.getDcfHeader().length, rangeHeader == null ? null : rangeHeader.getValue());
				
				if (request.getProtocolVersion().greaterEquals(HTTP_1_1)) {
					response.addHeader("Accept-Ranges", "bytes");
				}
				if (range.isPartialContent()) {
					response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
					response.addHeader("Content-Range", range.valueOf_Content_Range);
				}
				
				response.setEntity(inputSource.createHttpEntity(encryptedKey, range.firstBytePos, range.lastBytePos));
			}
		
		});
		
		this.httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		this.httpService.setHandlerResolver(registry);
		
	}
	
	
	public String getUrl() {
		return "http://" + serverSocket.getInetAddress().getHostAddress() + ":"
				+ Integer.toString(serverSocket.getLocalPort()) + "/"
				+ token;
	}
	
	/**
	 * Every exception, including the one-second accept timeout, is swallowed and the loop retries,
	 * so only the interrupt flag ends it.
	 */
	public void run() {
		BasicHttpParams params = new BasicHttpParams();
		for (;;) {
			try {
				if (isInterrupted()) {
					
					break;
				}
				// wake up every second to check for interruption
				serverSocket.setSoTimeout(1000);
				Socket socket = serverSocket.accept();
				DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
				conn.bind(socket, params);
				new ConnectionWorker(conn);
			} catch (Exception ex) {
			}
		}
		try {
			serverSocket.close();
			try {
				// The interrupt flag is cleared first, or sleep would throw at once; workers are
				// interrupted and shut only after this one-second pause.
				Thread.interrupted();
				Thread.sleep(1000);
			} catch (InterruptedException ignore) {
			}
			interruptAll();
		} catch (IOException ex) {
		}
	}
	
	/**
	 * This only sets the interrupt flag; run notices it within about a second and then stops the
	 * workers.
	 */
	public void shutdown() {
		interrupt();
	}
	
}
