/*
 * Stand-in for the host platform's scheduler: it records which jobs and schedules were disabled.
 */
package kd.bos.schedule.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleManager {
    private final Set<String> disabled = ConcurrentHashMap.newKeySet();

    public void disableJob(String jobId) {
        disabled.add(jobId);
    }

    public void disableSchedule(String scheduleId) {
        disabled.add(scheduleId);
    }

    public boolean isDisabled(String jobOrScheduleId) {
        return disabled.contains(jobOrScheduleId);
    }

    public void clear() {
        disabled.clear();
    }
}
