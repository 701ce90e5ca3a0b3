/*
 * Holds three request identifiers, studyInfoId, validateId and validateTypeId, as Strings with
 * plain accessors. validateTypeId is declared after its getter and setter, which Java allows, and
 * all three are null until set.
 */
package com.work.facesdk.core.Bean;

public class FacePutBean {


    /**
     * studyInfoId : string
     * validateId : string
     */

    private String studyInfoId;
    private String validateId;

    public String getValidateTypeId() {
        return validateTypeId;
    }

    public void setValidateTypeId(String validateTypeId) {
        this.validateTypeId = validateTypeId;
    }

    private String validateTypeId;

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }

    public String getValidateId() {
        return validateId;
    }

    public void setValidateId(String validateId) {
        this.validateId = validateId;
    }
}
