package com.alnolix.connectionservices.remote.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

/**
 * A small HTTP server that serves class files to RMI clients: a GET of
 * <code>/com/example/Foo.class</code> answers the bytes of that file from the given class path
 * (directories and jar files separated by the path separator), a missing file answers 404.
 */
public class ClassFileServer
{
	private static Logger logger = Logger.getLogger(ClassFileServer.class.getName());

	/**
	 * Starts the server on the given port.
	 * 
	 * @param port the port to listen on
	 * @param classpath where the class files are looked up
	 * @throws IOException if the port cannot be listened on
	 */
	public ClassFileServer(int port, String classpath) throws IOException
	{
		// Each entry is a directory or a jar file, turned into a file URL for the loader.
		String[] entries = classpath.split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		for (int i = 0; i < entries.length; i++) {
			urls[i] = new File(entries[i]).toURI().toURL();
		}
		// With a null parent, lookups go to the bootstrap loader and the given URLs, never to this
		// application's own class path.
		final URLClassLoader loader = new URLClassLoader(urls, null);

		// Backlog 0 lets the system choose its default queue length.
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			// Resource names have no leading slash: "/com/example/Foo.class" becomes
			// "com/example/Foo.class".
			String path = exchange.getRequestURI().getPath().substring(1);
			// Any method other than GET answers 404, the same as a missing file.
			InputStream is = exchange.getRequestMethod().equals("GET") ? loader.getResourceAsStream(path) : null;
			if (is == null) {
				logger.fine("Class file not found: " + path);
				// Length -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// The whole file is read first so its length can go into the headers as a fixed
				// content length.
				byte[] bytes = is.readAllBytes();
				is.close();
				exchange.getResponseHeaders().set("Content-Type", "application/java");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream os = exchange.getResponseBody();
				os.write(bytes);
				os.close();
			}
			// Closing the exchange ends it on both paths, including the 404 that opened no body
			// stream.
			exchange.close();
		});
		server.start();
	}
}
