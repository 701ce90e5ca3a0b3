/*
 * Pairs a study id with a progress value, both Strings, so a numeric progress must be turned into
 * text, for example String.valueOf(75), before setProgress.
 */
package com.work.facesdk.core.Bean;

public class StopBean {
    /**
     * studyInfoId : string
     * progress : string
     */

    private String studyInfoId;
    private String progress;

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
