/*
 * Holds a progress, a terminal code and a study id. progress is a boxed Integer, so it can be
 * null, and unboxing it into an int then throws NullPointerException. The fields are declared
 * after their accessors, which Java permits.
 */
package com.work.facesdk.core.Bean;

public class ValidateData {
    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    private Integer progress;

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    private String terminalCode;
    /**
     * studyInfoId : string
     */

    private String studyInfoId;

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }
}
