package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketForwarder {

	
	/**
	 * Host and port are shared by every forwarder and must be set before the constructor runs,
	 * which connects at once.
	 */
	static String _host;	
	static int _port;	
	Socket _socket;
	InetAddress _server;
	//Output to server
	CopyThread toServer;	
	//Input from server
	CopyThread fromServer;	
				
	/****************/
    /*  Constructor  */
	/****************/
	public SocketForwarder(InputStream is, OutputStream os) throws IOException {		
		// An unknown host or a refused connection reaches the caller
		_server = InetAddress.getByName(_host);			
		_socket = new Socket(_server, _port);
		// One thread per direction: caller input to socket, and socket to caller output.
		toServer = new CopyThread("toServer", is, _socket.getOutputStream());				
		fromServer = new CopyThread("fromServer", _socket.getInputStream(), os);			  
		toServer.start();				
		fromServer.start();			
	}	
	
	/**
	 * Clearing the flags alone does not end a thread blocked in read. Closing the socket ends the
	 * server-side reader, while toServer ends only when the caller's input yields data or ends.
	 */
	public void Stop(){
		toServer.Stop();
		fromServer.Stop();
		closeSocket();
	}

	/**
	 * Closes the socket, which ends the copy threads blocked on it.
	 */
	private void closeSocket(){
		try{
			_socket.close();
		} catch (IOException ex){
		}
	}
	
	/**
	 * Completely stop copy threads. 
	 * Set toServer to close or not close OutputStream and fromServer to close or not InputStream.
	 */
	public void StopEx(){
		// Keeps the caller's streams open and closes only the socket's ends. The flags take effect
		// only if set before a thread reaches its finally block.
		toServer.StopEx(false, true);
		fromServer.StopEx(true, false);
		closeSocket();
	}
	
	public static int getPort() {
		return _port;
	}
	public static void setPort(int port) {
		_port = port;
	}
	public static String getHost() {
		return _host;
	}
	public static void setHost(String host) {
		SocketForwarder._host = host;
	}	
	public Socket getSocket() {
		return _socket;
	}
	
	/******************************/
    /*  Embedded/Nested class     */
	/******************************/
	class CopyThread extends Thread{
			
		InputStream in;
		OutputStream out;	
		boolean _alive = true;
		//flag to close or not InputStream on thread end
		boolean closeIn = true; 
		//flag to close or not OutputStream on thread end
		boolean closeOut = true; 		
	
	    public CopyThread(String name, InputStream in, OutputStream out){
	    	super(name);
	    	this.in = in;
	    	this.out = out;
	    	// Lowest priority.
	    	setPriority(MIN_PRIORITY);
	    }
	    
		public void run(){			
			byte b[] = new byte[128];
			int m;
			try{
				while (_alive){
					// Blocks until at least one byte or end of stream. The 128-byte buffer bounds
					// each copy.
					m = in.read(b, 0, b.length);
					if (m != -1)
						out.write(b, 0, m);
					else
						_alive = false;					
				}
			}catch (IOException ex){
			}finally {
				try{
					if (closeIn)
						in.close();
				} catch (Exception ex){}				
				
				try{
					if (closeOut)
						out.close();
				} catch (Exception ex){}
				
				closeIn = true;
				closeOut = true;
			}

		}//run()    
		
		public void Stop(){
			_alive = false;
		}
		
		public void StopEx(boolean closeIn, boolean closeOut){
			_alive = false;
			this.closeIn = closeIn;
			this.closeOut = closeOut;
		}
	} //CopyThread	
}
