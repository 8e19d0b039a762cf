/*
 * Replacement for the maker's service container library com.alnolix.service (not served).
 */
package com.alnolix.service;

/**
 * Thrown when the container refuses a service access to a resource.
 */
public class ServiceAccessDeniedException extends Exception
{
}
