/*
 * Reports how many request tasks were created for one placement and request id, and why. All
 * fields are public and can be changed after construction.
 */
package com.minovik.common.admore.event;

public class AdLoadTaskCreatedEvent {

    public int createTaskNum;//根据策略创建多少需要真正进行请求的task
    public String placementId;
    public String reqId;
    public String reason;

    /**
     * No range check is made, so createTaskNum keeps whatever value is passed, including zero.
     */
    public AdLoadTaskCreatedEvent(int createTaskNum, String placementId, String reqId, String reason) {
        this.createTaskNum = createTaskNum;
        this.placementId = placementId;
        this.reqId = reqId;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "AdLoadTaskCreatedEvent{" +
                "createTaskNum=" + createTaskNum +
                ", placementId='" + placementId + '\'' +
                ", reqId='" + reqId + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
