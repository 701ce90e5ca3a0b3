/*
 * Report body for one check round: id and studyInfoId name the check and the session,
 * preStatusEnum gives the outcome with preContent beside it, progress gives the playback point and
 * the two coordinates give the place. All seven fields are strings, so nothing here validates
 * numbers or enum values.
 */
package com.work.facesdk.core.Bean;

/**
 * 校验结果上报 (WS REPORT data). preStatusEnum: PASS, NOPASS, EXPIRE or NOT_VALIDATE.
 */
public class PostValidateModel {

    /**
     * Matches the id in ValidateModel.DataDTO, the rule this report answers.
     */
    private String id;
    private String studyInfoId;
    private String preStatusEnum;
    private String preContent;
    /**
     * Text, like ValidateModel.DataDTO.progress, so that value can be copied over as is.
     */
    private String progress;
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }

    public String getPreStatusEnum() {
        return preStatusEnum;
    }

    public void setPreStatusEnum(String preStatusEnum) {
        this.preStatusEnum = preStatusEnum;
    }

    public String getPreContent() {
        return preContent;
    }

    public void setPreContent(String preContent) {
        this.preContent = preContent;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
