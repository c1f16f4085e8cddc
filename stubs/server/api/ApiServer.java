/*
 * Stand-in for the app's API server, on a loopback port: it keeps what is posted to a path and
 * serves it back on a GET of that path (404 when nothing is there), and prints each request.
 * Run: java stubs/server/api/ApiServer.java 8080
 */
package api;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

	public static HttpServer start( int port ) throws IOException {
		Map<String, byte[]> posted = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		server.createContext( "/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println( exchange.getRequestMethod() + " " + path + " " + new String( body, StandardCharsets.UTF_8 ) );
			if ( "POST".equals( exchange.getRequestMethod() ) ) {
				posted.put( path, body );
			} else {
				body = posted.get( path );
			}
			exchange.sendResponseHeaders( body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length );
			if ( body != null ) {
				exchange.getResponseBody().write( body );
			}
			exchange.close();
		} );
		server.start();
		System.out.println( "API server at http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" );
		return server;
	}

	public static void main( String[] args ) throws IOException {
		start( Integer.parseInt( args[0] ) );
	}
}
