package com.alnolix.connectionservices.server.schedule;

/**
 * Marker interface for service schedule providers.
 */
public interface ServiceScheduleProvider {

}
