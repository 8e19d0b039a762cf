package com.alnolix.connectionservices.server.schedule;

/**
 * This class defines a communication resource. For the moment, it only
 * identifies a connector or a connector group. It may be extended in the
 * future.
 */
public class CommResourceDescriptor {

	/**
	 * Indicates the resource is a connector.
	 */
	public static final int TYPE_CONNECTOR = 1;

	/**
	 * Indicates the resource is a connector group.
	 */
	public static final int TYPE_CONNECTORGROUP = 2;

	/**
	 * Indicates the resource is a group of connectors assigned to destinations
	 * matching a regular expression.
	 */
	public static final int TYPE_CONNECTORGROUP_ASSIGNMENT = 3;

	/**
	 * Defines the possible types of resource.
	 */
	private static final int[] TYPES = { TYPE_CONNECTOR, TYPE_CONNECTORGROUP, TYPE_CONNECTORGROUP_ASSIGNMENT };

	/**
	 * Resource id. For a connector, it is the connector name. For a connector
	 * group, it is the group name. For a connector group assignment, it is the
	 * destination regular expression.
	 */
	protected String id;

	/**
	 * Resource type.
	 */
	protected int type;

	/**
	 * Creates a resource descriptor.
	 * @param id the resource id, which can be a connector name, a connector
	 *        group name, or a regex
	 * @param type the resource type
	 * @throws IllegalArgumentException if type argument value is not valid
	 */
	public CommResourceDescriptor(String id, int type) throws IllegalArgumentException {
		// The type is checked before any field is set, so no descriptor can exist with an unknown
		// type.
		if (!isTypeValid(type)) {
			throw new IllegalArgumentException("Type is not valid: " + type);
		}
		// The id may be null; equals treats two null ids as equal.
		this.id = id;
		this.type = type;
	}

	/**
	 * Returns the id of resource.
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the type of resource
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Linear scan of TYPES. A new type constant must also be added to TYPES, or the constructor
	 * rejects it.
	 */
	private boolean isTypeValid(int type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (type == TYPES[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two descriptors are equal when both id and type match. The connector id "A" and the group id
	 * "A" are therefore different resources.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof CommResourceDescriptor)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		CommResourceDescriptor resource = (CommResourceDescriptor) o;
		// Null-aware id comparison: null equals only null.
		if (id == null ? resource.id != null : !id.equals(resource.id)) {
			return false;
		}
		if (type != resource.type) {
			return false;
		}
		return true;
	}

}
