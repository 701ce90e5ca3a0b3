/*
 * Request body naming the app, school and study session; three strings, each null until set.
 */
package com.work.facesdk.core.Bean;

/**
 * 个性信息请求 (WS MESSAGE data)
 */
public class MessageBean {

    /**
     * appKey and schoolCode share their names with the business fields in ConfigBeanV3's example
     * data.
     */
    private String appKey;
    private String schoolCode;
    private String studyInfoId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }
}
