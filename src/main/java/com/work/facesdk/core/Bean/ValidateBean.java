/*
 * Groups a study id, a top-level progress and a list of CmdsDTO entries, each wrapping one
 * ValidateTypeDTO rule, into a Serializable object graph. Every class in the graph implements
 * Serializable because Java serialization writes each reachable object and throws
 * NotSerializableException on the first one that does not. For the same reason the list held in
 * cmds must itself be a serializable List implementation such as ArrayList. Getters return the
 * stored references, so a list obtained from getCmds is the bean's own.
 */
package com.work.facesdk.core.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure. Adding,
 * removing or retyping a field changes that value, and streams written before such a change no
 * longer read back.
 */
public class ValidateBean  implements Serializable {


    /**
     * cmds : [{"id":"string","networkStateEnum":"string","preStatusEnum":"string","progress":"string","validateStartTime":"string","validateType":{"id":"string","ruleTypeEnum":"string","ruleValue":"string"}}]
     * studyInfoId : string
     */


    private String progress;

    /**
     * This top-level progress and each CmdsDTO's progress are separate Strings; nothing keeps them
     * equal.
     */
    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * Null until setCmds runs. The sample shows one entry, but any count, including zero, is
     * accepted.
     */
    private List<CmdsDTO> cmds;

    private String studyInfoId;

    public List<CmdsDTO> getCmds() {
        return cmds;
    }

    public void setCmds(List<CmdsDTO> cmds) {
        this.cmds = cmds;
    }

    public String getStudyInfoId() {
        return studyInfoId;
    }

    public void setStudyInfoId(String studyInfoId) {
        this.studyInfoId = studyInfoId;
    }

    /**
     * Beyond the sample's keys it also holds imageUrl, preContent, version and faceId, all Strings
     * and null until set.
     */
    public static class CmdsDTO  implements Serializable {
        /**
         * id : string
         * networkStateEnum : string
         * preStatusEnum : string
         * progress : string
         * validateStartTime : string
         * validateType : {"id":"string","ruleTypeEnum":"string","ruleValue":"string"}
         */

        private String id;
        private String imageUrl;
        private String networkStateEnum;
        private String preStatusEnum;
        private String progress;
        private String validateStartTime;
        /**
         * Holds CmdsDTO.ValidateTypeDTO, which has only id, ruleTypeEnum and ruleValue, fewer
         * fields than ConfigBean's type of the same name.
         */
        private ValidateTypeDTO validateType;
        private String preContent;
        private String version;
        private String faceId;

        public String getFaceId() {
            return faceId;
        }

        public void setFaceId(String faceId) {
            this.faceId = faceId;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPreContent() {
            return preContent;
        }

        public void setPreContent(String preContent) {
            this.preContent = preContent;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getNetworkStateEnum() {
            return networkStateEnum;
        }

        public void setNetworkStateEnum(String networkStateEnum) {
            this.networkStateEnum = networkStateEnum;
        }

        public String getPreStatusEnum() {
            return preStatusEnum;
        }

        public void setPreStatusEnum(String preStatusEnum) {
            this.preStatusEnum = preStatusEnum;
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public String getValidateStartTime() {
            return validateStartTime;
        }

        public void setValidateStartTime(String validateStartTime) {
            this.validateStartTime = validateStartTime;
        }

        public ValidateTypeDTO getValidateType() {
            return validateType;
        }

        public void setValidateType(ValidateTypeDTO validateType) {
            this.validateType = validateType;
        }

        /**
         * Must stay Serializable because CmdsDTO references it. A non-serializable field added
         * here would make writing a ValidateBean throw NotSerializableException.
         */
        public static class ValidateTypeDTO  implements Serializable {
            /**
             * id : string
             * ruleTypeEnum : string
             * ruleValue : string
             */

            private String id;
            private String ruleTypeEnum;
            private String ruleValue;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getRuleTypeEnum() {
                return ruleTypeEnum;
            }

            public void setRuleTypeEnum(String ruleTypeEnum) {
                this.ruleTypeEnum = ruleTypeEnum;
            }

            public String getRuleValue() {
                return ruleValue;
            }

            public void setRuleValue(String ruleValue) {
                this.ruleValue = ruleValue;
            }
        }
    }
}
