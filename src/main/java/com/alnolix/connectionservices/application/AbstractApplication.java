package com.alnolix.connectionservices.application;

import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.server.InitialisationException;
import com.alnolix.connectionservices.util.PropertyHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <br>Base class for all Connector's applications.
 *
 */

public abstract class AbstractApplication implements Cloneable, Application
{
    /**
     * Abort interrupts the running thread up to 20 times, 50 ms apart, which is at most about one
     * second.
     */
    private static final int ABORT_SLEEPTIMEOUT = 50;
    private static final int ABORT_RETRIES = 20;
    private static final int SHUTDOWN_CHECK_SLEEPTIMEOUT = 100;
    /**
     * Used when shutdownTimeout is negative or 60000 ms or more; e.g. -1 gives a 2000 ms wait,
     * checked every 100 ms, so 20 checks.
     */
    private static final int DEFAULT_SHUTDOWN_TIMEOUT   = 2000; //ms
    protected int shutdownTimeout = -1;
    /**
     * Shared by every application class; keyed by helper name, so adding a helper with an existing
     * name replaces the old one.
     */
    private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();
    protected String type;
    protected String name;
    protected String description;
    protected String config;
    private String statusMessage = null;
    /**
     * -1 means no rate is set; the setter only accepts 0 to 100.
     */
    private int completionPercentRate = -1;
    private boolean statusNotifiable = true;
    protected boolean initialized = false;
    private boolean running = false;
    private boolean aborting = false;
    private boolean completed = false;
    /**
     * Never reset by start, so a reused instance keeps the exit code of its previous run until it
     * is overwritten.
     */
    private int exitCode = Application.EXITCODE_SUCCESS;
    protected Connection connection;
    private Thread runningThread;
    protected Properties properties = new Properties();

    private ApplicationEventDispatcher eventDispatcher = 
    	new ApplicationEventDispatcher();

    protected Logger logger;

    /**
     * Create a new instance of AbstractApplication
     */
    public AbstractApplication() {
    	// The logger is named from the class's simple name, e.g. a.b.Foo gives
    	// "CS.Application.Foo"; the dot comes from the substring.
    	type = getClass().getName();
        StringBuffer sBuf = new StringBuffer ("CS.Application");
        int index = type.lastIndexOf ('.');
        if (index != -1) {
            sBuf.append (type.substring (index));
        }
        logger = Logger.getLogger (sBuf.toString ());
    }

    /**
     * Get application type
     *
     * @return a String representing application type
     */
    public String getType() {
    	return type;
    }

    /**
     * Get the name of the application specified in the <strong>connectors.xml</strong>
     *
     * @return a String representing the name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of the application specified in the <strong>connectors.xml</strong>
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
        // Replaces the class-based logger, so messages logged after naming go to
        // "Application.<name>".
        logger = Logger.getLogger ("Application." + name);
    }

    /**
     * Get the application description specified in the <strong>connectors.xml</strong>
     *
     * @return a String representing the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of the application specified in the <strong>connectors.xml</strong>
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the application's config string as specified in <strong>connectors.xml</strong>
     *
     * @return a String representing the the config
     */
    public String getConfig() {
        return config;
    }

    /**
     * Set the application's config string as specified in <strong>connectors.xml</strong>
     *
     * @param config
     */
    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Check if an application has been initialize by a call to initialize(String)
     *
     * @return <strong>true</strong> if the application has been initialized, <strong>false</strong> otherwise
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Check if an application is running
     *
     * @return <strong>true</strong> if the application has been started and not yet terminated, <strong>false</strong> otherwise
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Check if an application has completed its work
     *
     * @return <strong>true</strong> if the application has completed, <strong>false</strong> otherwise
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Check if status updates of the application are notified to listeners
     *
     * @return <strong>true</strong> if the application has been statusNotifiable, <strong>false</strong> otherwise
     */
    public boolean isStatusNotifiable() {
        return statusNotifiable;
    }

    /**
     * Set whether status updates of the application are notified to listeners
     *
     * @param statusNotifiable
     */
    public void setStatusNotifiable(boolean statusNotifiable) {
        this.statusNotifiable = statusNotifiable;
    }

    /**
     * Get the corresponding connection object
     *
     * @return a connection object
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Return application's status message
     *
     * @return the status message
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Set application status message
     *
     * @param statusMessage
     */
    protected void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        // Listeners are told of every status change unless notification was turned off with
        // setStatusNotifiable.
        if (statusNotifiable) {notifyApplicationStatusUpdated();}
    }

    /**
     * Reset application status message
     *
     */
    protected void resetStatusMessage() {
        statusMessage = null;
        if (statusNotifiable) {notifyApplicationStatusUpdated();}
    }

    /**
     * Return application's completion percent rate
     *
     */
    public int getCompletionPercentRate() {
        return completionPercentRate;
    }

    /**
     * Set application completion percent rate
     *
     * @param completionPercentRate
     */
    protected void setCompletionPercentRate(int completionPercentRate) {
        // -1 can only be set through resetCompletionPercentRate.
        if(completionPercentRate < 0 || completionPercentRate > 100) {
            throw new IllegalArgumentException("Invalid value of application completion percent rate: " + completionPercentRate 
                    + ". Must lie in interval 0-100");
        }
        this.completionPercentRate = completionPercentRate;
        if (statusNotifiable) {notifyApplicationStatusUpdated();}
    }

    /**
     * Reset application completion percent rate
     *
     */
    protected void resetCompletionPercentRate() {
        completionPercentRate = -1;
        if (statusNotifiable) {notifyApplicationStatusUpdated();}
    }

    /**
     * Return application's exit code
     *
     */
    public int getExitCode() {
        return exitCode;
    }

    /**
     * Set the exit code
     * Can be valued as Application.EXITCODE_SUCCESS, Application.EXITCODE_FAILURE,
     * Application.EXITCODE_ABORT, Application.EXITCODE_NOTCONNECTED
     *
     * @param exitCode application exit code
     */
    protected void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * Get the properties associated with the application
     *
     * @return the properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Affect properties to the application
     *
     * @param properties
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Get all property helpers
     *
     * @return the list of property helpers
     */
    public static Hashtable<String, PropertyHelper> getPropertyHelpers() {
        // Returns a copy, so changes to the returned table do not affect the registered helpers.
        return new Hashtable<String, PropertyHelper>(PROPERTY_HELPERS);
    }

    /**
     * Set a property helper
     *
     * @param propertyHelper The property helper
     */
    protected static void addPropertyHelper(PropertyHelper propertyHelper) {
        PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
    }

    /**
     * Remove a property helper
     *
     * @param name The helper name
     */
    protected static void removePropertyHelper(String name) {
        PROPERTY_HELPERS.remove(name);
    }

    /**
     * Initialize application
     *
     * @param config Corresponding configuration filename
     * @throws Exception
     */
    public synchronized void initialize(String config) throws Exception {
        if(!initialized) {
            try {
                // A null config still marks the application as initialized, with its existing
                // properties kept.
                if (config != null) {
                	loadConfiguration(config);
                }
                initialized = true;
            } catch (Exception e) {
                initialized = false;
                throw e;
            }
        } else {
            // A second initialize always fails; reinitialize clears the flag first so the
            // configuration is loaded again.
            throw new InitialisationException("Application " + name + " is already initialized");
        }
    }

    /**
     * Reinitilaize application
     *
     * @throws Exception
     */
    public void reinitialize() throws Exception {
        // Not synchronized, so clearing the flag and the following initialize do not form one
        // atomic step.
        initialized = false;
        initialize(config);
    }

    /**
     * Load a configuration file
     *
     * @param config the configuration filename
     */
    protected void loadConfiguration(String config) throws Exception {
        if (properties == null) {
        	properties = new Properties();
        } else {
        	// The existing Properties object is cleared and filled again in place, so callers
        	// holding the same object see the reload.
        	properties.clear();
        }

        try {
            try (FileInputStream fis = new FileInputStream(config)) {
                properties.load(fis);
            }
        } catch(IOException e) {
            String msg = "Application " + (name != null ? name : type) + " cannot read its configuration: " + e.getMessage();
            logger.config(msg);
            throw new IOException(msg);
        }
        setProperties(properties);
    }

    /**
     * Save a configuration file
     *
     * @param config
     */
    protected void saveConfiguration(String config) throws Exception {
        Properties properties = getProperties();
        if (properties != null) {
            try {
                try (FileOutputStream fos = new FileOutputStream(config)) {
                    properties.store(fos, null);
                }
            } catch (IOException e) {
                String msg = "Application " + (name != null ? name : type) + " cannot store its configuration: " + e.getMessage();
                logger.config(msg);
                throw new IOException(msg);
            }
        }
    }

    /**
     * Start the application
     *
     * @param connection The connection to be started
     */
    public final void start(Connection connection) {
        // Does nothing on an uninitialized application: no events are sent and running stays
        // false.
        if (initialized) {
            this.connection = connection;
            // Records the caller's thread so abort can interrupt it; start runs run()
            // synchronously on that thread.
            runningThread = Thread.currentThread();
            running = true;
            // A reused instance starts with no exit code of its last run
            exitCode = Application.EXITCODE_SUCCESS;
            notifyApplicationStarted();
            try {
                try {
                    run();
                    // On abort, abort itself sends the final completion event, so it is not sent
                    // twice here.
                    if (!aborting) {
                        notifyApplicationCompleted();
                    }

                } catch (InterruptedException e) {
                    // An interrupt, such as one sent by abort, counts as an abort, not a failure.
                    exitCode = Application.EXITCODE_ABORT;
                    logger.warning("Application " + (name != null ? name : type) + " is interrupted");
                    notifyApplicationAborted();
                } catch (Exception e) {
                    // Errors thrown while aborting are expected results of the shutdown and are
                    // not reported as failures.
                    if(!aborting) {
                        exitCode = Application.EXITCODE_FAILURE;
                        logger.log(Level.WARNING, "Error in application for connector '" + connection.getConnector().getName() + "'", e);
                        notifyApplicationFailed("FAILURE: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } finally {
                // Read once, since abort may clear the field meanwhile
                Thread thread = runningThread;
                if(thread != null) {
                    // Clearing the field under the thread's lock keeps it from changing while
                    // abort is interrupting it inside the same lock.
                    synchronized (thread) {
                        runningThread = null;
                    }
                }
                running = false;
            }
        }
    }

    /**
     * shutdownImpl is evoked by shutdown
     *
     * Failed to stop application will lead to shutdown time out and
     * has to execute kill application using runningThread
     */
    protected void shutdownImpl() {}

    /**
     * Shutdown application
     *
     */
    public final void shutdown() {
        // Runs only once; completed stays true afterwards, so a later call does nothing.
        if(!completed) {
            shutdownImpl();
            running = false;
            completed = true;
        }
    }

    /**
     * Aborting application will shutdown application and wait for the
     * shutdownImpl completed
     */
    public final void abort() {
        if (running && !aborting) {
            aborting = true;
            try {
                // Shutdown runs on its own thread so a shutdownImpl that hangs cannot block abort
                // beyond the timeout.
                Thread shutdownThread = new Thread() {
                    public void run() {
                        shutdown();
                    }
                };
                shutdownThread.start();
                int timeout = (shutdownTimeout >= 0 && shutdownTimeout < 60000)
                    ? shutdownTimeout : DEFAULT_SHUTDOWN_TIMEOUT;
                // The wait is in whole 100 ms steps, e.g. a timeout of 250 gives 2 checks, or
                // about 200 ms.
                int n = timeout / SHUTDOWN_CHECK_SLEEPTIMEOUT;
                while(!completed && n-- > 0) {
                    Thread.sleep(SHUTDOWN_CHECK_SLEEPTIMEOUT);
                }

            } catch (Exception e) {
                logger.warning("Error occured during application shutdown: " + e);
            }

            // If the shutdown did not make run() return, the thread is interrupted to force it
            // out.
            // Read once, since start may clear the field meanwhile
            Thread thread = runningThread;
            if (thread != null) {
                synchronized (thread) {
                    int retries = ABORT_RETRIES;
                    while (thread.isAlive() && !thread.isInterrupted() && retries-- > 0) {
                        thread.interrupt();
                        try {
                            Thread.sleep(ABORT_SLEEPTIMEOUT);
                        } catch (InterruptedException e) {}
                    }
                    runningThread = null;
                }
            }
            // start may already have set ABORT and sent the event after catching the interrupt;
            // this keeps that event from being sent twice.
            if(exitCode != Application.EXITCODE_ABORT) {
                exitCode = Application.EXITCODE_ABORT;
                notifyApplicationAborted();
            }
            aborting = false;
        }
    }

    /**
     * This method must be implemented by child
     *
     * @throws Exception
     */
    protected abstract void run() throws Exception;

    /**
     * Subscribe to application lifecycle events
     *
     * @param listener The listener
     */
    public void addApplicationEventListener(ApplicationListener listener) {
        eventDispatcher.addApplicationListener(listener);
    }

    /**
     * Unsubscribe from application lifecycle events
     *
     * @param listener The listener
     */
    public void removeApplicationEventListener(ApplicationListener listener) {
        eventDispatcher.removeApplicationListener(listener);
    }

    /**
     * Generate event
     *
     * @param id Event's id
     */
    private void notifyApplicationEvent(int id) {
        eventDispatcher.dispatchEvent(new ApplicationEvent(this, id, connection));
    }

    /**
     * Generate 'application started' event
     */
    private void notifyApplicationStarted() {
        notifyApplicationEvent(ApplicationEvent.EVENT_STARTED);
    }

    /**
     * Generate 'application status updated' event
     */
    private void notifyApplicationStatusUpdated() {
        notifyApplicationEvent(ApplicationEvent.EVENT_STATUSUPDATED);
    }

    /**
     * Generate 'application completed' event
     */
    private void notifyApplicationCompleted() {
        notifyApplicationEvent(ApplicationEvent.EVENT_COMPLETED);
    }

    /**
     * Generate 'application failed' 'event'
     */
    private void notifyApplicationFailed(String message) {
        eventDispatcher.dispatchEvent(new ApplicationEvent(this, message));
    }

    /**
     * Generate 'application aborted' event, reported as a completion
     */
    private void notifyApplicationAborted() {
        // There is no separate aborted event id; listeners tell an abort from other completions by
        // the exit code.
        notifyApplicationCompleted();
    }

    /**
     * Create a copy of an AbstractApplication
     *
     * @return A copy
     */
    public Object clone() {
        try {
            // Needs a public no-argument constructor; returns null if reflection cannot create the
            // instance.
            AbstractApplication application = (AbstractApplication)getClass().newInstance();
            // Only the descriptive fields are copied; the copy starts uninitialized, with empty
            // properties and no listeners.
            application.type = type;
            application.name = name;
            application.description = description;
            application.config = config;
            application.statusNotifiable = statusNotifiable;
            return application;
        } catch (InstantiationException ex) {
        } catch (IllegalAccessException ex) {}
        return null;
    }

    /**
     * Check if 2 applications are identical
     *
     * @param obj Object to be compared
     * @return <strong>true</strong> if objects are identical, <strong>false</strong> otherwise
     */
    public boolean equals(Object obj) {
        // Only the same concrete class can be equal; the fields compared are the ones that clone
        // copies, excluding type.
        if(obj != null && obj instanceof AbstractApplication
           && getClass().equals(obj.getClass())) {
            AbstractApplication app = (AbstractApplication)obj;
            return
                    (name == null ? app.name == null : name.equals(app.name)) &&
                    (description == null ? app.description == null : description.equals(app.description)) &&
                    (config == null ? app.config == null : config.equals(app.config)) &&
                    statusNotifiable == app.statusNotifiable;
        }
        return false;
    }

    /**
     * Get textual representation of the application
     *
     * @return application textual representation
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(
	"type=" + type +
        ", name=" + (name == null ? "" : name) +
        ", description=" + (description == null ? "" : "\"" + description + "\"") +
        ", config=" + (config == null ? "" : "\"" + config + "\"") +
        ", notify=" + statusNotifiable
        );
        return buf.toString();
    }
}
