package com.alnolix.connectionservices.server.schedule;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A service task which is to be executed at a certain time. Times are expressed
 * as calendars.
 */
public class TimedServiceTask extends ServiceTask {

	/**
	 * Execution times in Calendar natural order, which is by time instant.
	 */
	private TreeSet<Calendar> timetable;

	public TimedServiceTask(CommResourceDescriptor actionPerformer, int action, Object context, Calendar when) {
		super(actionPerformer, action, context);
		this.timetable = new TreeSet<Calendar>();
		// Each constructor starts the timetable with exactly one time.
		timetable.add(when);
	}

	public TimedServiceTask(CommResourceDescriptor actionPerformer, int action, Calendar when) {
		super(actionPerformer, action);
		this.timetable = new TreeSet<Calendar>();
		timetable.add(when);
	}

	public TimedServiceTask(CommResourceDescriptor actionPerformer, String address, Calendar when) {
		super(actionPerformer, address);
		this.timetable = new TreeSet<Calendar>();
		timetable.add(when);
	}

	/**
	 * Returns <code>true</code> if task timetable contains the specified date.
	 * @param when the date
	 * @return <code>true</code> if task timetable contains the specified date.
	 */
	public boolean contains(Calendar when) {
		Iterator<Calendar> iterator = timetable.iterator();
		while (iterator.hasNext()) {
			Calendar c = iterator.next();
			if (c.equals(when)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a time to the timetable.
	 * @param when time to add
	 * @return <code>true</code> if the time has been successfully added,
	 *         <code>false</code> if it is already present in timetable
	 */
	public boolean add(Calendar when) {
		// Duplicates are checked with Calendar.equals, which also compares calendar settings such
		// as time zone, not only the instant.
		if (!contains(when)) {
			// TreeSet.add can still return false when a Calendar with the same instant but
			// different settings is already present.
			return timetable.add(when);
		}
		return false;
	}

	/**
	 * Removes a time from the timetable.
	 * @param when time to remove
	 * @return <code>true</code> if the time has been successfully removed,
	 *         <code>false</code> if it is not present in timetable
	 */
	public boolean remove(Calendar when) {
		// The matching element is found with equals and then removed with that element.
		Iterator<Calendar> iterator = timetable.iterator();
		while (iterator.hasNext()) {
			Calendar c = iterator.next();
			if (c.equals(when)) {
				return timetable.remove(c);
			}
		}
		return false;
	}

	public boolean equals(Object obj) {
		// The base task fields must match first: resource, id, context and priority.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof TimedServiceTask)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		TimedServiceTask task = (TimedServiceTask) obj;
		// Equal sizes are checked first, then each time in this timetable must have an equal time
		// in the other.
		if (timetable.size() != task.timetable.size()) {
			return false;
		} else {
			// The other timetable is copied under its own lock, and this one is iterated under
			// its own, so that no thread holds both locks at once.
			TreeSet<Calendar> other;
			synchronized (task.timetable) {
				other = new TreeSet<Calendar>(task.timetable);
			}
			synchronized (timetable) {
				Iterator<Calendar> iterator1 = timetable.iterator();
				// The labelled continue moves on to the next time as soon as a match is found;
				// a time with no match ends the comparison with false.
				nextTime: while (iterator1.hasNext()) {
					Calendar calendar = iterator1.next();
					Iterator<Calendar> iterator2 = other.iterator();
					while (iterator2.hasNext()) {
						if (calendar.equals(iterator2.next())) {
							continue nextTime;
						}
					}
					return false;
				}
				return true;
			}
		}
	}

}
