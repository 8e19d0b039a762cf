package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.server.config.TypeDescriptor;

import java.util.Vector;

/**
 * The ApplicationTypesData class is a wrapper for the Vector of TypeDescriptors and the Castor XML node that contains streams of application types.
 */
public class ApplicationTypesData
{
	/**
	 * Constructor.
	 */
	public ApplicationTypesData()
	{
	}

	/**
	 * Child node that takes place the type descriptors.
	 */
	public Vector<TypeDescriptor> typeDescriptors;
}
