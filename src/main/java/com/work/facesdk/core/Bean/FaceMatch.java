package com.work.facesdk.core.Bean;

/**
 * 人脸采集/比对请求 (faces/collection, faces/match). id is a studyInfoId or a validation id.
 */
public class FaceMatch {

    private String faceUrl;
    private String id;

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
