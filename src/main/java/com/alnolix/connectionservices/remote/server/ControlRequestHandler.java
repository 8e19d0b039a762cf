/*
 * Serves a small text control protocol on a TCP port. The constructor binds the server socket at
 * once, using the manager's control port and a backlog of 50. run() loops on accept and hands each
 * client to its own daemon thread running ControlCommandHandler. That handler reads one chunk of
 * bytes per command and writes back the registry address, version or display name. cancel() stops
 * the loop by setting a flag, interrupting and closing the listener, then waits briefly for run()
 * to reset the flag and notify.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.server.ConnectorManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.logging.Logger;

public class ControlRequestHandler implements Runnable
{
	public static final int DEFAULT_CONTROLPORT	= -1;	
	public static final int DEFAULT_BACKLOG		= 50;
	public static final int SLEEP_TIMEOUT		= 10;

	private RemoteConnectorManagerImpl remoteConnectorManager;
	private ConnectorManager connectorManager;
	/**
	 * Field initializers run before the constructor body, so the ServerSocket below is created
	 * with 50.
	 */
	private int backlog = DEFAULT_BACKLOG;
	private ServerSocket listener;
	private boolean cancelRequired = false;
	/**
	 * Set by run() so cancel() knows which thread to stop; while it is null, cancel() does
	 * nothing, so a cancel issued before run() starts has no effect.
	 */
	private Thread runThread;
	
	private static Logger logger = Logger.getLogger(ControlRequestHandler.class.getName());
	
	public ControlRequestHandler(RemoteConnectorManagerImpl connectorManager) throws IOException
    {
    	this.remoteConnectorManager = connectorManager;
    	this.connectorManager = connectorManager.getConnectorManager();
		
    	listener = new ServerSocket(connectorManager.getControlPort(), backlog);
    }

	public void cancel()
	{
		// Acts only while the accept loop's thread is running.
		if (runThread != null && runThread.isAlive())
		{
			synchronized (this)
			{
				cancelRequired = true;
				runThread.interrupt();
				
				try
				{
					listener.close();	// an interrupt does not end a waiting accept; closing the socket does
					// Gives run() up to 20 ms to leave its loop; run() wakes this wait through
					// notifyAll in its final synchronized block.
					this.wait(20);
				}
				catch (IOException e)
				{
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	public void run()
	{
    	runThread = Thread.currentThread();
    	
    	while (!cancelRequired)
		{
    		try
    		{
	    		Socket socket = listener.accept();
				Thread thread = new Thread(new ControlCommandHandler(socket));
				
				// Daemon threads keep open client connections from holding the JVM alive.
				thread.setDaemon(true);
				thread.start();
    		}
    		catch (InterruptedIOException e)
    		{
    			if (cancelRequired)
    			{
    				break;
    			}
    		}
    		catch (Exception e)
    		{
    			// A closed listener makes accept fail; that is expected during cancel, so it is
    			// logged only when no cancel is pending.
    			if (!cancelRequired)	// else cancel() has closed the listener
    				logger.warning(e.getMessage());
    		}
		}
    	
    	synchronized (this)
		{
	    	// Clears the flag and wakes a waiting cancel(); because run() takes the same monitor,
	    	// this cannot happen before cancel() has released it by calling wait.
	    	cancelRequired = false;
	    	this.notifyAll();
		}
    }
    
    /**
     * One ControlCommandHandler will separately handle each new client connection
     */
    private class ControlCommandHandler implements Runnable
    {
    	public static final String CMD_GETRMISERVERPROPERTIES	= "GET RMISERVERPROPERTIES";
    	public static final String CMD_GETVERSION				= "GET VERSION";
    	public static final String CMD_GETDISPLAYNAME			= "GET DISPLAYNAME";
    	public static final String CMD_BYE						= "BYE";
    	
    	public static final int CMDID_GETRMISERVERPROPERTIES	= 1;
    	public static final int CMDID_GETVERSION				= 2;
    	public static final int CMDID_GETDISPLAYNAME			= 3;
    	public static final int CMDID_BYE						= 99;
    	
    	public static final String REPLY_UNKNOWNCMD				= "Unknown command";
    	
    	Socket socket;
    	
    	public ControlCommandHandler(Socket socket)
    	{
    		this.socket = socket;
    	}

		public void run()
        {
        	byte[] replyBuf = null;
        	// Uses the platform default charset, as do all the replies below.
        	byte[] replyUnknownCmd	= REPLY_UNKNOWNCMD.getBytes();
        	        	
        	try
        	{
        		PushbackInputStream is = new PushbackInputStream(socket.getInputStream());
        		OutputStream os = socket.getOutputStream();
        		int count;
        		
        		while (true)
        		{
        			count = is.available();
        			
        			// With nothing buffered, a blocking read of one byte waits for the client; the
        			// byte is pushed back so the chunk read below still starts with it.
        			if (count == 0)
        			{
        				// waits for the next command; end of stream when the client has gone without BYE
        				int b = is.read();
        				if (b < 0)
        				{
        					return;
        				}
        				is.unread(b);
        				count = is.available();
        			}
        			
        			// Treats whatever bytes are available, up to 80, as one command, with no line
        			// terminator. For example, "get version" (11 bytes) matches
        			// case-insensitively, but "GET VERSION\r\n" or two commands arriving together
        			// do not match and get the unknown-command reply.
        			if (count > 0)
	        		{
        				if (count > LEN_CMDBUF)
        				{
        					count = LEN_CMDBUF;
        				}
        				
        				// Clears any bytes left from the previous command.
        				Arrays.fill(cmdBuf, (byte)0);
        				// read may return fewer bytes than available reported; only the bytes
        				// actually read are matched.
        				count = is.read(cmdBuf, 0, count);
        				
	        			// Every case below either assigns replyBuf or returns, so the reply from a
	        			// previous command is never sent again.
	        			int cmdId = getCommandId(cmdBuf, 0, count);
	        			
	        			switch (cmdId)
	        			{
							case CMDID_GETRMISERVERPROPERTIES:
								replyBuf = getRmiServerProperties();
								break;

							case CMDID_GETVERSION:
								replyBuf = getVersion();
								break;
								
							case CMDID_GETDISPLAYNAME:
								replyBuf = getDisplayName();
								break;
	
							case CMDID_BYE:
								return;
								
							case -1:
								String command = new String(cmdBuf, 0, count);
								
								logger.warning("Unknown command: " + command);
								replyBuf = replyUnknownCmd;
								break;
	        			}
	        			
	        			if (replyBuf != null)
	        			{
	        				// The reply has no terminator, so the client must read whatever bytes
	        				// arrive.
	        				os.write(replyBuf);
	        			}
	        		}        			

	        		try
	        		{
						// Pauses 10 ms between commands; this also gives the bytes of a command
						// time to arrive before available() is checked.
						Thread.sleep(SLEEP_TIMEOUT);
					}
	        		catch (InterruptedException e)
					{
					}
        		}
        	}
        	catch (IOException e)
        	{
        		logger.warning(e.getMessage());
        	}
        	finally
        	{
        		try
				{
					// Runs on BYE, on end of stream and on I/O errors, so every exit path releases
					// the client socket.
					socket.close();
				}
        		catch (IOException e)
				{
				}
        	}
        }
		
		private int getCommandId(byte[] buf, int off, int len)
		{
			if (buf != null)
			{
				// The whole chunk must equal the command text, ignoring case only; no trimming is
				// done.
				String command = new String(buf, off, len);
				
				if (command.compareToIgnoreCase(CMD_GETRMISERVERPROPERTIES) == 0)
				{
					return CMDID_GETRMISERVERPROPERTIES;
				}
				else if (command.compareToIgnoreCase(CMD_GETVERSION) == 0)
				{
					return CMDID_GETVERSION;
				}
				else if (command.compareToIgnoreCase(CMD_GETDISPLAYNAME) == 0)
				{
					return CMDID_GETDISPLAYNAME;
				}
				else if (command.compareToIgnoreCase(CMD_BYE) == 0)
				{
					return CMDID_BYE;
				}
			}

			return -1;
		}

		private byte[] getRmiServerProperties()
		{
			// Formats host:port/name; host h, port 1099 and name n give "h:1099/n".
			return new String(remoteConnectorManager.getRegistryHost()+":"+
				String.valueOf(remoteConnectorManager.getRegistryPort()) + "/" + remoteConnectorManager.getServerName()).getBytes();
		}

		private byte[] getVersion()
		{
			return connectorManager.getVersion().getBytes();
		}

		private byte[] getDisplayName()
		{
			return connectorManager.getAppDisplayName().getBytes();
		}

		public static final int LEN_CMDBUF = 80;
		private final byte[] cmdBuf = new byte[LEN_CMDBUF];
    }
}
