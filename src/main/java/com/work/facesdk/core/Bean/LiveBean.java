/*
 * Holds five String values with plain accessors: an app key, course, plan and train-post codes,
 * and a video URL. None is checked, so each is null until set and is stored exactly as given.
 */
package com.work.facesdk.core.Bean;

public class LiveBean {

    /**
     * appKey : string
     * courseCode : string
     * planCode : string
     * trainPostCode : string
     * videoUrl : string
     */

    private String appKey;
    private String courseCode;
    private String planCode;
    private String trainPostCode;
    /**
     * Kept as plain text with no URL parsing, so an empty or malformed address is stored
     * unchanged.
     */
    private String videoUrl;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getTrainPostCode() {
        return trainPostCode;
    }

    public void setTrainPostCode(String trainPostCode) {
        this.trainPostCode = trainPostCode;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
