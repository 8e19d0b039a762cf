package com.alnolix.connectionservices.server.config;

import com.alnolix.connectionservices.server.InitialisationException;
import com.alnolix.connectionservices.server.config.xml.XmlMappingConfigurator;

import java.util.Properties;

/**
 * <b>ConfiguratorFactory</b> is responsible for creating an implementation of
 * Configurable interface.
 *
 */

public class ConfiguratorFactory {

    /**
     * Instance of {@link ConfiguratorFactory} class.
     */
    private static ConfiguratorFactory instance = null;

    /**
     * Instance of {@link Configurable} class. This implementation is responsible
     * for obtaining server configuration.
     */
    private static Configurable configurator = null;

    /**
     * Protected constructor
     */
    protected ConfiguratorFactory() {
    }

    /**
     * Gets the instance of {@link ConfiguratorFactory}. This method returns
     * singleton instance of {@link ConfiguratorFactory}.
     * 
     * @return the instance of {@link ConfiguratorFactory}
     */
    public static ConfiguratorFactory getInstance() {
        // The lazy creation is not synchronized. Two threads calling this at once may each create
        // an instance.
        if(instance == null) {
            instance = new ConfiguratorFactory();
        }

        return instance;
    }

    /**
     * @param properties properties used by configurator
     * @return an instance implementing Configurable
     * @throws InitialisationException if fail on configurator initialization
     */
    public Configurable getConfigurator(Properties properties) throws InitialisationException {
        // The properties are used only on the first call. Later calls return the cached
        // configurator and ignore their argument.
        if(configurator == null) {
            configurator = new XmlMappingConfigurator(properties);
        }
        return configurator;
    }

    /**
     * Returns {@link Configurable} instance.
     * 
     * @return the configurator instance
     */
    public static Configurable getConfigurator() {
        // This returns null until getConfigurator(Properties) or setConfigurator has been called.
        return configurator;
    }

    /**
     * Sets the configurator.
     * 
     * @param configurator
     *            the configurator to set
     */
    public static void setConfigurator(final Configurable configurator) {
        // This replaces the shared configurator for all callers, including instances obtained
        // earlier through the factory.
        ConfiguratorFactory.configurator = configurator;
    }
}
