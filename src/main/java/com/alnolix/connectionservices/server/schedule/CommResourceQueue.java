package com.alnolix.connectionservices.server.schedule;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class defines a queue of service tasks for a certain resource.
 */
public class CommResourceQueue {

	/**
	 * Resource driving the service tasks.
	 */
	private CommResourceDescriptor resource;

	/**
	 * Sorted set of service tasks. Tasks are stored in increased priority.
	 */
	private TreeSet<ServiceTask> tasks;

	/**
	 * Creates a resource queue.
	 * @param resource the driver for the service tasks
	 */
	public CommResourceQueue(CommResourceDescriptor resource) {
		// The resource is fixed for the life of the queue, and every added task must carry an
		// equal resource.
		this.resource = resource;
		// Tasks are ordered by ServiceTask.compareTo, which compares priority first and then
		// creation timestamp.
		tasks = new TreeSet<ServiceTask>();
	}

	/**
	 * Adds a task to the queue.
	 * @param task the task to add
	 * @return <code>true</code> if task has been added, <code>false</code> if
	 *         task already exists in queue
	 * @throws IllegalArgumentException if a task using a resource which is not
	 *         identical to this queue resource is added. Only tasks driven by
	 *         this queue resource can be part of the queue.
	 */
	public boolean add(ServiceTask task) throws IllegalArgumentException {
		// Duplicates are detected with equals by a full scan, not by the set's ordering. Two tasks
		// with equal priority and timestamp but different content still count as distinct here.
		if (!contains(task)) {
			// The resource is only checked for tasks that are not already queued, so a duplicate
			// returns false without throwing.
			if (!resource.equals(task.getResource())) {
				throw new IllegalArgumentException("Only tasks required resource which is identical"
						+ " to this queue resource can be queued");
			}
			// TreeSet.add can still return false if compareTo reports 0 against an existing task.
			return tasks.add(task);
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if queue contains the specified task.
	 * @param task the task
	 * @return <code>true</code> if queue contains the specified task.
	 */
	public boolean contains(ServiceTask task) {
		Iterator<ServiceTask> iterator = tasks.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().equals(task)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a task from the queue.
	 * @param task specifies the task to be removed
	 * @return <code>true</code> if task has really been removed,
	 *         <code>false</code> otherwise
	 */
	public boolean remove(ServiceTask task) {
		// TreeSet.remove locates the task through compareTo, not through equals.
		return tasks.remove(task);
	}

	/**
	 * Removes all the services tasks from the queue.
	 */
	public void emptyQueue() {
		tasks.clear();
	}

}
