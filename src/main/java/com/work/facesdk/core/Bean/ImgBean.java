/*
 * Carries an image URL and a study id as Strings, plus a progress count. progress is a primitive
 * int, so it reads 0 when never set, unlike the String or Integer progress fields in sibling
 * beans.
 */
package com.work.facesdk.core.Bean;

public class ImgBean {

    /**
     * imageUrl : string
     * studyInfoId : string
     */

    private String imageUrl;
    private String studyInfoId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }
    private int progress;
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
