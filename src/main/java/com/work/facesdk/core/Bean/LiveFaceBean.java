package com.work.facesdk.core.Bean;

/**
 * 活体 token 请求 (id, studyInfoId) and 活体结果查询 (id = resultId)
 */
public class LiveFaceBean {

    private String id;
    private String studyInfoId;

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
}
