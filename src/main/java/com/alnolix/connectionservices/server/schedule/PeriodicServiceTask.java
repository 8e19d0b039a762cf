package com.alnolix.connectionservices.server.schedule;

import java.util.Calendar;

/**
 * This subclass of service task defines a periodic service task. In addition to
 * the task execution context, the period must also be specified. The period is
 * used by service scheduler to determine when the task must be placed in the
 * execution queue.
 * 
 * The period can be expressed as:
 * <ul>
 * <li>A daily period
 * <li>A weekly period
 * <li>A monthly period
 * </ul>
 * 
 * Additionally, each execution begins and ends on a given time.
 * 
 * <p>
 * For instance periodicity may be expressed as:
 * <ul>
 * <li data-markdown="1">Daily between 13:00:00 and 13:01:40.
 * <li data-markdown="1">Weekly every Thursday between 13:00:00 and 13:01:40.
 * <li data-markdown="1">Monthly every 4th 13:00:00 and 13:01:40.
 * </ul>
 */
public class PeriodicServiceTask extends ServiceTask {

	/**
	 * Date of the first execution start time.
	 */
	private Calendar beginDate;

	/**
	 * Date of the last execution end time.
	 */
	private Calendar endDate;

	/**
	 * Establish the distance between each execution time.
	 */
	private int periodicity;

	/**
	 * Begin date, end date and periodicity are stored as given; no range or ordering check is done
	 * on them.
	 */
	public PeriodicServiceTask(CommResourceDescriptor actionPerformer, int action, Object context, Calendar beginDate,
			Calendar endDate, int periodicity) {
		super(actionPerformer, action, context);
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodicity = periodicity;
	}

	/**
	 * No context is passed, so the task context is null.
	 */
	public PeriodicServiceTask(CommResourceDescriptor actionPerformer, int action, Calendar beginDate, Calendar endDate, int periodicity) {
		super(actionPerformer, action);
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodicity = periodicity;
	}

	/**
	 * Creates a PeriodicServiceTask to execute the specified connector
	 * connection
	 * @param actionPerformer resource to use to connect
	 * @param destination the address to dial
	 */
	public PeriodicServiceTask(CommResourceDescriptor actionPerformer, String destination, Calendar beginDate, Calendar endDate, int periodicity) {
		// Delegates with TASK_CONNECT_CONNECTOR and the destination as context.
		super(actionPerformer, destination);
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodicity = periodicity;
	}

	public Calendar getBeginDate() {
		return beginDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public int getPeriodicity() {
		return periodicity;
	}

}
