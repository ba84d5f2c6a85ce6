/*
 * Holds one tracking request: target URL, optional fallback URL, parameter map and a failure
 * counter. Only Builder constructs it, stamping the creation time and copying its values into a
 * fresh map; the id is filled in later through setEventId and the counter grows through timePlus.
 */
package com.solrotra.sdk.oversea.na.track.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件：上报地址、备用地址和参数。EventCache 以 JSON 保存它，times 为发送失败次数。
 */
public class RSEvent {

    private String eventId;
    /**
     * 创建时间（毫秒），超过七天的事件不再发送
     */
    private long createTime;
    /**
     * Starts at 0 for each newly built event.
     */
    private int times = 0;
    private String trackUrl;
    /**
     * 主地址请求异常时使用的备用地址，可为空
     */
    private String trackUrlSlaver;
    private HashMap<String, Object> eventValues = new HashMap<>();

    private RSEvent() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getTimes() {
        return times;
    }

    /**
     * 失败次数加 1
     */
    public void timePlus() {
        times++;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getTrackUrlSlaver() {
        return trackUrlSlaver;
    }

    /**
     * Returns the event's own map, so changes made through it change the event.
     */
    public HashMap<String, Object> getEventValues() {
        return eventValues;
    }

    @Override
    public String toString() {
        return "RSEvent{" +
                "eventId='" + eventId + '\'' +
                ", createTime=" + createTime +
                ", times=" + times +
                ", trackUrl='" + trackUrl + '\'' +
                ", trackUrlSlaver='" + trackUrlSlaver + '\'' +
                ", eventValues=" + eventValues +
                '}';
    }

    public static class Builder {

        private String trackUrl;
        private String trackUrlSlaver;
        /**
         * Collects values across several addValues calls until build copies them.
         */
        private final HashMap<String, Object> values = new HashMap<>();

        public Builder setTrackUrl(String trackUrl) {
            this.trackUrl = trackUrl;
            return this;
        }

        public Builder setTrackUrlSlaver(String trackUrlSlaver) {
            this.trackUrlSlaver = trackUrlSlaver;
            return this;
        }

        /**
         * A null map adds nothing.
         */
        public Builder addValues(Map<String, Object> values) {
            if (null != values) {
                // putAll overwrites: for a key added twice, the later value is the one that stays.
                this.values.putAll(values);
            }
            return this;
        }

        /**
         * The event id is left empty; EventCache.addEvent gives it one.
         */
        public RSEvent build() {
            RSEvent event = new RSEvent();
            // The creation time is taken when build runs, not when the builder was created; this
            // is the time the seven-day limit counts from.
            event.createTime = System.currentTimeMillis();
            event.trackUrl = trackUrl;
            event.trackUrlSlaver = trackUrlSlaver;
            // Copied into the event's own map, so further addValues calls on the same builder do
            // not reach events already built.
            event.eventValues.putAll(values);
            return event;
        }
    }
}
