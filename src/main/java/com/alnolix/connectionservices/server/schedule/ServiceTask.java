package com.alnolix.connectionservices.server.schedule;

import java.util.Date;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class defines a service task. Task definition is compound of a
 * communication resource, a task id and a context.
 * 
 * The resource is the communication resource which will perform the action
 * referenced by the task.
 * 
 * The task id references the action expected from the communication resource.
 * The following ids are possible:
 * <ul>
 * <li data-markdown="1">{@link #TASK_ACTIVATE_CONNECTOR TASK_ACTIVATE_CONNECTOR} </li>
 * <li data-markdown="1">{@link #TASK_CONNECT_CONNECTOR TASK_CONNECT_CONNECTOR} </li>
 * <li data-markdown="1">{@link #TASK_DISCONNECT_CONNECTOR TASK_DISCONNECT_CONNECTOR} </li>
 * <li data-markdown="1">{@link #TASK_INTERRUPT_TASK TASK_INTERRUPT_TASK} </li>
 * <li data-markdown="1">{@link #TASK_DEACTIVATE_CONNECTOR TASK_DEACTIVATE_CONNECTOR} </li>
 * </ul>
 * 
 * The context defines the execution context of the task. It is mostly used by
 * task executor to set parameters to pass to an execution.
 */
public class ServiceTask extends TimerTask implements Comparable {

	/**
	 * Task id which activates a connector
	 */
	public static final int TASK_ACTIVATE_CONNECTOR = 1;

	/**
	 * Task id which connects a connector to an opposite addess defined in
	 * context.
	 */
	public static final int TASK_CONNECT_CONNECTOR = 2;

	/**
	 * Task id which disconnect a connector
	 */
	public static final int TASK_DISCONNECT_CONNECTOR = 3;

	/**
	 * Task id which interrupt a connector task but does not deactivate
	 * connector.
	 */
	public static final int TASK_INTERRUPT_TASK = 4;

	/**
	 * Task id which deactivate connector.
	 */
	public static final int TASK_DEACTIVATE_CONNECTOR = 5;

	/**
	 * Defines the possible task ids.
	 */
	protected static int[] TASK_IDS =
		new int[] { TASK_ACTIVATE_CONNECTOR, TASK_CONNECT_CONNECTOR, TASK_DISCONNECT_CONNECTOR, TASK_INTERRUPT_TASK, TASK_DEACTIVATE_CONNECTOR };

	/**
	 * Resource to use before executing its action. For a connector, it is the
	 * connector name. For a connector group, it is the group name. 
	 */
	private CommResourceDescriptor resource;

	/**
	 * Task id.
	 */
	private int id;

	/**
	 * The execution context of the task.
	 */
	private Object context;

	/**
	 * Task priority. Larger this attribute, smaller the priority: the
	 * <code>compareTo()</code> method is implemented so that a task with a
	 * priority X is sorted before a task with a priority Y if X is smaller
	 * than Y.
	 */
	private int priority;

	/**
	 * System timestamp collected at task creation. Task sorting, executed by
	 * <code>compareTo()</code> method, consists in comparing either the task
	 * priority or its timestamp.
	 */
	private long timestamp;

	/**
	 * Creation order of the task among all tasks, which orders tasks of the same priority and
	 * timestamp.
	 */
	private final long number = NUMBERS.incrementAndGet();

	private static final AtomicLong NUMBERS = new AtomicLong();

	/**
	 * Smallest priority value.
	 */
	public static final int MIN_PRIORITY = 1;

	/**
	 * Largest priority value.
	 */
	public static final int MAX_PRIORITY = 1000;

	/**
	 * Creates a ServiceTask to execute the specified task descriptor.
	 * @param resource task resource
	 * @param id task id
	 * @param context task execution context
	 */
	public ServiceTask(CommResourceDescriptor resource, int id, Object context) {
		// The id is validated before any field is set. An invalid id throws
		// IllegalArgumentException.
		if (!isIdValid(id)) {
			throw new IllegalArgumentException("Task id is not valid: " + id);
		} else {
			this.resource = resource;
			this.id = id;
			this.context = context;
		}
		// Creation time in milliseconds. It orders tasks that have the same priority.
		timestamp = new Date().getTime();
	}

	/**
	 * Creates a ServiceTask. In order to perform the provided action id, the
	 * resource is used.
	 * @param resource task resource
	 * @param id task id
	 */
	public ServiceTask(CommResourceDescriptor resource, int id) {
		// No execution context, so getContext returns null.
		this(resource, id, null);
	}

	/**
	 * Creates a ServiceTask to execute the specified connector connection.
	 * @param resource resource to use to connect
	 * @param destination address to dial
	 */
	public ServiceTask(CommResourceDescriptor resource, String destination) {
		// The destination address becomes the context of a connect task.
		this(resource, TASK_CONNECT_CONNECTOR, destination);
	}

	/**
	 * Gets the resource to use for the specified action.
	 * @return resource to use
	 */
	public CommResourceDescriptor getResource() {
		return resource;
	}

	/**
	 * Gets the task id.
	 * @return task id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Gets the task execution context.
	 * @return task execution context
	 */
	public Object getContext() {
		return context;
	}

	/**
	 * Gets the task priority.
	 * @return task priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets the task priority.
	 * @param priority task priority
	 */
	public void setPriority(int priority) {
		// Priority takes part in both equals and ordering. Changing it while the task sits in a
		// sorted set leaves the set's order stale.
		this.priority = priority;
	}

	/**
	 * Gets the timestamp set during the task creation.
	 * @return timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Scans TASK_IDS; subclasses can override this to accept other ids.
	 */
	protected boolean isIdValid(int id) {
		for (int i = 0; i < TASK_IDS.length; i++) {
			if (id == TASK_IDS[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Executes the task. Does nothing by default.
	 */
	public void execute() {
	}

	/**
	 * Service task execution payload, i.e. what to do to execute this service
	 * task. This method should be overriden to put the actual code if required.
	 */
	public void run() {
		// Nothing to do.
	}

	/**
	 * Compares this task to another task according to their priority and create
	 * timestamp.
	 * @param o task to compare to
	 * @return the priority difference if priorities differ, otherwise the
	 *         order of their timestamps, then of their creation
	 */
	public int compareTo(Object o) {
		ServiceTask other = (ServiceTask) o;
		// A smaller priority value sorts first. For example, priority 1 against priority 5 gives
		// -4.
		int diff = priority - other.priority;
		if (diff != 0) {
			return diff;
		} else {
			// For equal priorities, the earlier-created task sorts first, so that two tasks of one
			// millisecond stay two elements of a TreeSet.
			if (timestamp != other.timestamp) {
				return timestamp < other.timestamp ? -1 : 1;
			}
			return Long.compare(number, other.number);
		}
	}

	/**
	 * Returns <code>true</code> if this service task corresponds to the
	 * <code>obj</code> argument.
	 * @param obj argument which specifies the service task to compare to
	 * @return <code>true</code> if this service task corresponds to the
	 *         <code>obj</code> argument
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceTask)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		ServiceTask task = (ServiceTask) obj;
		// The resource must be non-null on this task, because equals is called on it directly.
		if (!resource.equals(task.resource)) {
			return false;
		}
		if (id != task.id) {
			return false;
		}
		// Contexts match when both are null or when they are equal by equals.
		if (context == null && task.context != null || context != null && (task.context == null || !context.equals(task.context))) {
			return false;
		}
		// Priority counts, but the timestamp does not. Two tasks created at different times can
		// therefore be equal.
		if (priority != task.priority) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		return Objects.hash(resource, id, context, priority);
	}

}
