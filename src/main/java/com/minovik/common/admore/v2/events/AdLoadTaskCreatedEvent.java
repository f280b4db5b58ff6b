/*
 * Reports that ad load tasks were created for one placement and request, holding how many tasks,
 * the placement and request ids and a reason, as public fields set by the constructor.
 */
package com.minovik.common.admore.v2.events;

public class AdLoadTaskCreatedEvent {
    public int createTaskNum;
    public String placementId;
    public String reqId;
    public String reason;

    public AdLoadTaskCreatedEvent(int createTaskNum, String placementId, String reqId, String reason) {
        this.createTaskNum = createTaskNum;
        this.placementId = placementId;
        this.reqId = reqId;
        this.reason = reason;
    }

    @Override
    public String toString() {
        // createTaskNum prints unquoted, while the string fields are quoted.
        return "AdLoadTaskCreatedEvent{" +
                "createTaskNum=" + createTaskNum +
                ", placementId='" + placementId + '\'' +
                ", reqId='" + reqId + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
