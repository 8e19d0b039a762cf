package com.alnolix.connectionservices.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Communication protocol interface
 *
 */
public interface CommProtocol {

	/**
	 * Returns protocol type, actually protocol class name
	 * @return Protocol type
	 */
	public String getType();
	
	/**
	 * Returns protocol name
	 * @return Protocol name
	 */
	public String getName();
	
	/**
	 * Returns protocol description
	 * @return Protocol description
	 */
	public String getDescription();

	/**
	 * Returns protocol mode of operation: client or server
	 * @return Protocol mode
	 */
	public String getMode();

	/**
	 * Returns protocol configuration file name
	 * @return Configuration file name
	 */
	public String getConfig();

	/**
	 * Return protocol properties list
	 */
	public Properties getProperties();

	/**
	 * The stream callers read from; it is null until initialize.
	 */
	public InputStream getInputStream();

	/**
	 * The stream callers write to; it is null until initialize.
	 */
	public OutputStream getOutputStream();

	/**
	 * Initialize protocol
	 * @param is Input stream
	 * @param os Output stream
	 * @throws IOException Errors occurred
	 */
	public void initialize(InputStream is, OutputStream os)
		throws IOException;
	
	/**
	 * Bind this protocol to another one. The bind/unbind semantic complies with Java FILO semantical rules.
	 * @param protocol Bound communication protocol
	 */
	public void bindTo(CommProtocol protocol);

	/**
	 * Unbind this protocol from another one and close it. The bind/unbind semantic complies with Java FILO semantical rules.
	 */
	public CommProtocol unbind() throws IOException;

	/**
	 * Start server side of protocol
	 * @throws IOException Errors occurred
	 */
	public void startServer() throws IOException;
	
	/**
	 * Start client side of protocol
	 * @param negotiate Negotiation flag
	 * @throws IOException Errors occurred
	 */
	public void startClient(boolean negotiate) throws IOException;
	
    /**
     * Reset timeout
     * 
     * @throws IOException Errors occurred
     */
    public void resetReceiveTimeout() throws IOException;
    
    /**
     * Set timeout
     * <p>
     * 
     * @param receiveTimeout Read timeout
     * @throws IOException Errors occurred
     */
    public void setReceiveTimeout(int receiveTimeout) throws IOException;
    
	/**
	 * Close protocol
	 * @throws IOException Errors occurred
	 */
	public void close() throws IOException;
}
