package com.alnolix.connectionservices.protocol;

import com.alnolix.connectionservices.connector.ConnectorInputStream;

import java.io.IOException;

/**
 * Being launched in the server mode only expects till the data comes into the input stream. 
 * As an expectation time uses a receive timeout specified for the input stream if there is any or waits eternally.
 */
public class InputDataAnticipant extends AbstractCommProtocol {

	
	private final static String DISPLAY_TYPE        = "Input Data Anticipant";
	private final static String TYPE_DESCRIPTION    = "Being launched in the server mode only expects till the data comes into the input stream. As an expectation time uses a receive timeout specified for the input stream if there is any or waits eternally.";

	
	/**
	 * Default constructor.
	 */
	public InputDataAnticipant() {
        name = DISPLAY_TYPE;
	}

	
	
	/* === Static methods === */

	
	/**
	 *  Return this communication protocol human-readable (display) type.
	 *
     * @return String with this communication protocol display type.
     */
    public static String getDisplayType() {
		return DISPLAY_TYPE;
    }

    
    /**
	 *  Return this communication protocol human-readable (display) type description.
	 *
     * @return String with this communication protocol display type description.
     */
    public static String getTypeDescription() {
		return TYPE_DESCRIPTION;
    } 
    
	
    /* === Methods === */
    

    /**
     * Waits until data arrives into the input stream or the receive timeout of the stream expires.
     * Without a receive timeout it waits eternally.
     *
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    protected final void initServer() throws IOException {
		// 0 means no timeout: the loop below then polls forever until data arrives.
		int receiveTimeout = 0;
		if (is_in instanceof ConnectorInputStream) {
			receiveTimeout = ((ConnectorInputStream)is_in).getReceiveTimeout();
		}
		long startTime = System.currentTimeMillis();
		// Polls available() every 20 ms. With a timeout of e.g. 5000 ms it gives up silently after
		// about 5 s and returns without error.
		while (receiveTimeout == 0 || System.currentTimeMillis() - startTime <= receiveTimeout) {
			int bytes = is_in.available();
			if (bytes > 0) {
				logger.info("Arrived " + bytes + " bytes to input stream");
				return;
			}
			try {
				// Interruption is swallowed, so the wait cannot be cancelled by interrupting the
				// thread.
				Thread.sleep(20);
			} catch(InterruptedException ex) {}
		}
    }

    
    /**
     * InputDataAnticipant performs no additional initialization of the client mode.
     *
     * @param negotiate Negotiate encryption to use
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    protected final void initClient(boolean negotiate) throws IOException {
    }
    

	@Override
	protected void releaseResources() {
		// No resources to release
	}

	
}
