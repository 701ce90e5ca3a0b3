/*
 * Request body with one idCard string, null until set.
 */
package com.work.facesdk.core.Bean;

/**
 * 人脸查询请求 (faces/check)
 */
public class FaceBean {

    private String idCard;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
