package com.valrito.phonemove.manager;

/**
 * One calendar event as it is listed and sent: title, description, and start and end times as
 * text in {@link CalendarUtil#TIME_FORMAT}. Travels between phones as Gson JSON.
 */
public class CalenderDataStruct {

    /**
     * Gson uses these field names as the JSON keys on both phones, so renaming one breaks data
     * sent by the other side.
     */
    private String eventTitle;
    private String description;
    private String startTime;
    private String endTime;

    /**
     * Stores the four values as given, with no parsing or checks, so any of them may be null when
     * Gson leaves a key out.
     */
    public CalenderDataStruct(String eventTitle, String description, String startTime, String endTime) {
        this.eventTitle = eventTitle;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "CalenderDataStruct{" +
                "eventTitle='" + eventTitle + '\'' +
                ", description='" + description + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
