package com.alnolix.connectionservices.application;

import java.util.EventListener;

/**
 *
 *
 * Application event listener class
 *
 */

public interface ApplicationListener extends EventListener
{

    /**
     * Called when the application has started
     *
     * @param event Corresponding application event object
     */
    void onApplicationStarted(ApplicationEvent event);

    /**
     * Called when the application status is updated
     *
     * @param event Corresponding application event object
     */
    void onApplicationStatusUpdated(ApplicationEvent event);

    /**
     * Called when the application completes, fails or is aborted
     *
     * @param event Corresponding application event object
     */
    void onApplicationCompleted(ApplicationEvent event);

}
