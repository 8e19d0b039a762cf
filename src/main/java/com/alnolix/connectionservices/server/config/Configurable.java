package com.alnolix.connectionservices.server.config;

import com.alnolix.connectionservices.server.InitialisationException;

import java.util.logging.Logger;

/**
 * The interface Configurable is an interface that modules can implement to
 * indicate that their configuration (and associated functions) can be
 * generically managed by a single configurator.
 *
 */
public interface Configurable {
    /**
     * This is implicitly public static final, a logger shared by every implementation under the
     * name "CS.Configurator".
     */
    Logger logger = Logger.getLogger("CS.Configurator");

    /**
     * Retrieves the current configuration object.
     * 
     * @return the configuration model object, not null
     * @throws InitialisationException
     *             if the configuration information cannot be established
     */
    public Configuration getConfiguration() throws InitialisationException;

    /**
     * Establishes configuration model object to be used.
     * 
     * @param configuration
     *            the current configuration object, not null
     */
    public void setConfiguration(final Configuration configuration) throws InitialisationException;
}
