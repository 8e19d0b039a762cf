package com.alnolix.connectionservices.application;

/**
 *
 *
 * Adapter for ApplicationListener
 *
 */
 
public class ApplicationAdapter implements ApplicationListener
{

    /**
     * Triggered when application start
     *
     * @param event Corresponding para. ApplicationEvent
     */
    public void onApplicationStarted(ApplicationEvent event) {}
    
    /**
     * Triggered when application status is updated
     *
     * @param event Corresponding para. ApplicationEvent
     */
    public void onApplicationStatusUpdated(ApplicationEvent event) {}
    
    /**
     * Triggered when application completes, fails or is aborted
     *
     * @param event Corresponding para. ApplicationEvent
     */
    public void onApplicationCompleted(ApplicationEvent event) {}

}
