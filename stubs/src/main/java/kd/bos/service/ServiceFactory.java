/*
 * Stand-in for the host platform: looks up a platform service by its type. Only the scheduler is
 * offered.
 */
package kd.bos.service;

import kd.bos.exception.KDBizException;
import kd.bos.schedule.api.ScheduleManager;

public class ServiceFactory {
    private static final ScheduleManager SCHEDULE_MANAGER = new ScheduleManager();

    public static Object getService(Class<?> type) {
        if (type == ScheduleManager.class) {
            return SCHEDULE_MANAGER;
        }
        throw new KDBizException("No service " + type.getName());
    }
}
