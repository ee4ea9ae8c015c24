/*
 * Stand-in for the HR base platform: the event under which a batch version change was saved.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

public class BatchVersionChangeRespData {
    private final Long eventId;

    public BatchVersionChangeRespData(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }
}
