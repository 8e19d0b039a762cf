package com.alnolix.connectionservices.server.schedule;

import com.alnolix.util.AdvancedProperties;

/**
 * Creates a call schedule. This class shouldn't be extended but could be
 * replaced in scheduler for testing purpose.
 */
public class CallScheduleFactory {

	/**
	 * Key of the property naming the schedule class to create.
	 */
	public static final String SCHEDULE_CLASS = "schedule.class";

	/**
	 * Creates a schedule instance. The class used to create schedule depends on
	 * value of <code>schedule.class</code> property in schedule config,
	 * otherwise default class is used.
	 * @param config configuration properties passed to schedule during its
	 *        initialisation
	 * @return created schedule
	 * @throws Exception in case of a creation error.
	 */
	public CallSchedule createCallSchedule(AdvancedProperties config) throws Exception {
		// Falls back to DefaultCallSchedule when the schedule.class property is not set. The
		// scheduler itself always sets that property when it receives no config.
		Class scheduleClass = config.getClassProperty(SCHEDULE_CLASS, DefaultCallSchedule.class.getName());
		// The class needs a public no-argument constructor and must implement CallSchedule,
		// otherwise the cast or the instantiation throws.
		CallSchedule schedule = (CallSchedule) scheduleClass.newInstance();
		// Initialisation runs before the schedule is returned, so callers never see an
		// uninitialised schedule.
		schedule.initialise(config);
		return schedule;
	}

}
