/*
 * Models a response envelope: a success flag, an error code and message, and a DataDTO payload
 * whose nested static classes follow the JSON sample in the class comments, one class per object.
 * Callers reach deep values by chaining getters, such as
 * getData().getValidateInfos().get(0).getValidateType().getRuleValue(), and any link in that chain
 * is null when it was never set, so each step needs its own check. None of the types holds logic
 * or shared state. Each getter returns the stored reference, so lists and nested objects obtained
 * from it are the bean's own instances, not copies.
 */
package com.work.facesdk.core.Bean;

import java.util.List;

/**
 * The outcome is split over three fields (success, errCode, errMessage) that nothing here keeps
 * consistent with each other, so callers decide which one to rely on.
 */
public class ConfigBean {

    /**
     * data : {"bodyId":"string","businessCO":{"appKey":"string","courseTypeEnum":"string","idCard":"string","schoolCode":"string"},"extValues":"","faceId":"string","firstFaceValid":true,"liveRuleCO":{"expireNum":"string","liveCycle":0,"preValidEnum":"string","ruleTypes":"string","screenshots":"string","startRuleTypeEnum":"string","startValidEnum":"string","statusEnum":"string"},"messages":{"content":"string","createTime":"string","extValues":"","id":"string","platformId":"string","platformName":"string","title":"string","updateTime":"string"},"ruleInfo":{"expireNum":"string","extValues":"","preValidEnum":"string","qrcode":"string","screenshots":[0],"secondValidEnum":"string","secondValidNum":"string","startRuleTypeEnum":"string","startValidEnum":"string"},"studyInfoId":"string","validateInfos":[{"bodyId":"string","endSeconds":"string","errorReason":"string","expireSeconds":"string","extValues":"","id":"string","preContent":"string","preStatusEnum":"string","progress":"string","startSeconds":"string","statusEnum":"string","validateEndTime":"string","validateStartTime":"string","validateType":{"extValues":"","id":"string","qrcode":"string","ruleTypeEnum":"string","ruleValue":"string","studentStudayId":"string"},"validateTypeId":"string"}],"version":"string"}
     * errCode : 0
     * errMessage : string
     * success : true
     */

    private DataDTO data;
    /**
     * Held as a String although the sample shows 0, so checks must compare text.
     * "0".equals(getErrCode()) gives false when the code is null, while getErrCode().equals("0")
     * would throw NullPointerException in that case.
     */
    private String errCode;
    private String errMessage;
    /**
     * Primitive boolean, so it is false when never set; a false value alone does not tell an
     * explicit failure from a missing flag.
     */
    private boolean success;

    /**
     * Returns null until setData has been called, so guard before reading any payload field.
     */
    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Payload type; other classes name its nested types by qualified names such as
     * ConfigBean.DataDTO.RuleInfoDTO or import them.
     */
    public static class DataDTO {
        /**
         * bodyId : string
         * businessCO : {"appKey":"string","courseTypeEnum":"string","idCard":"string","schoolCode":"string"}
         * extValues :
         * faceId : string
         * firstFaceValid : true
         * liveRuleCO : {"expireNum":"string","liveCycle":0,"preValidEnum":"string","ruleTypes":"string","screenshots":"string","startRuleTypeEnum":"string","startValidEnum":"string","statusEnum":"string"}
         * messages : {"content":"string","createTime":"string","extValues":"","id":"string","platformId":"string","platformName":"string","title":"string","updateTime":"string"}
         * ruleInfo : {"expireNum":"string","extValues":"","preValidEnum":"string","qrcode":"string","screenshots":[0],"secondValidEnum":"string","secondValidNum":"string","startRuleTypeEnum":"string","startValidEnum":"string"}
         * studyInfoId : string
         * validateInfos : [{"bodyId":"string","endSeconds":"string","errorReason":"string","expireSeconds":"string","extValues":"","id":"string","preContent":"string","preStatusEnum":"string","progress":"string","startSeconds":"string","statusEnum":"string","validateEndTime":"string","validateStartTime":"string","validateType":{"extValues":"","id":"string","qrcode":"string","ruleTypeEnum":"string","ruleValue":"string","studentStudayId":"string"},"validateTypeId":"string"}]
         * version : string
         */

        private String bodyId;
        /**
         * Typed as the nested BusinessCO class, whose four String fields follow the sample's
         * businessCO object.
         */
        private BusinessCO businessCO;
        /**
         * Typed as the fieldless DataDTO.ExtValuesDTO, so the object held here has no fields that
         * could carry values from this key.
         */
        private ExtValuesDTO extValues;
        /**
         * Separate from the faceId of each ValidateInfosDTO; nothing here copies one into the
         * other.
         */
        private String faceId;
        /**
         * Primitive boolean: reads false both when set false and when never set.
         */
        private boolean firstFaceValid;
        /**
         * RuleInfoDTO below shares several key names with this type but uses different Java types
         * for some of them.
         */
        private LiveRuleCODTO liveRuleCO;
        /**
         * A single MessagesDTO object, not a list, matching the sample's messages object.
         */
        private MessagesDTO messages;
        private RuleInfoDTO ruleInfo;
        /**
         * studyInfoId is also a String in FacePutBean, ImgBean, StopBean, ValidateBean and
         * ValidateData, so it can be passed between them without conversion.
         */
        private String studyInfoId;
        private String version;
        /**
         * Null when never set, which differs from an empty list. getValidateInfos returns this
         * same list, so adding or removing entries through it changes the bean.
         */
        private List<ValidateInfosDTO> validateInfos;

        public String getBodyId() {
            return bodyId;
        }

        public void setBodyId(String bodyId) {
            this.bodyId = bodyId;
        }

        public String getStudyInfoId() {
            return studyInfoId;
        }

        public void setStudyInfoId(String studyInfoId) {
            this.studyInfoId = studyInfoId;
        }

        public boolean isFirstFaceValid() {
            return firstFaceValid;
        }

        public void setFirstFaceValid(boolean firstFaceValid) {
            this.firstFaceValid = firstFaceValid;
        }

        public BusinessCO getBusinessCO() {
            return businessCO;
        }

        public void setBusinessCO(BusinessCO businessCO) {
            this.businessCO = businessCO;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getFaceId() {
            return faceId;
        }

        public void setFaceId(String faceId) {
            this.faceId = faceId;
        }

        public ExtValuesDTO getExtValues() {
            return extValues;
        }

        public void setExtValues(ExtValuesDTO extValues) {
            this.extValues = extValues;
        }

        public LiveRuleCODTO getLiveRuleCO() {
            return liveRuleCO;
        }

        public void setLiveRuleCO(LiveRuleCODTO liveRuleCO) {
            this.liveRuleCO = liveRuleCO;
        }

        public MessagesDTO getMessages() {
            return messages;
        }

        public void setMessages(MessagesDTO messages) {
            this.messages = messages;
        }

        public RuleInfoDTO getRuleInfo() {
            return ruleInfo;
        }

        public void setRuleInfo(RuleInfoDTO ruleInfo) {
            this.ruleInfo = ruleInfo;
        }

        /**
         * Before calling get(0), check both for null and for isEmpty(); an empty list makes get(0)
         * throw IndexOutOfBoundsException.
         */
        public List<ValidateInfosDTO> getValidateInfos() {
            return validateInfos;
        }

        public void setValidateInfos(List<ValidateInfosDTO> validateInfos) {
            this.validateInfos = validateInfos;
        }

        /**
         * Four String values taken one-to-one from the sample's businessCO object. None is checked
         * or trimmed, so empty or malformed values pass through as given.
         */
        public static class BusinessCO {
            /**
             * appKey : string
             * courseTypeEnum : string
             * idCard : string
             * schoolCode : string
             */

            private String appKey;
            private String courseTypeEnum;
            private String idCard;
            private String schoolCode;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }

            public String getCourseTypeEnum() {
                return courseTypeEnum;
            }

            public void setCourseTypeEnum(String courseTypeEnum) {
                this.courseTypeEnum = courseTypeEnum;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }

            public String getSchoolCode() {
                return schoolCode;
            }

            public void setSchoolCode(String schoolCode) {
                this.schoolCode = schoolCode;
            }
        }

        /**
         * Has no fields. DataDTO.ExtValuesDTO and the classes of the same simple name nested in
         * MessagesDTO, RuleInfoDTO, ValidateInfosDTO and ValidateTypeDTO are five separate types,
         * so an instance of one cannot be assigned to another's extValues field.
         */
        public static class ExtValuesDTO {
        }

        /**
         * Rule settings in which every value is a String except liveCycle, the one number in the
         * sample object. Nothing parses the enum-like names such as statusEnum, so unknown text is
         * kept as given.
         */
        public static class LiveRuleCODTO {
            /**
             * expireNum : string
             * liveCycle : 0
             * preValidEnum : string
             * ruleTypes : string
             * screenshots : string
             * startRuleTypeEnum : string
             * startValidEnum : string
             * statusEnum : string
             */

            private String expireNum;
            /**
             * Boxed Integer, so it is null when absent; unboxing it, as in int n = getLiveCycle(),
             * throws NullPointerException in that case.
             */
            private Integer liveCycle;
            private String preValidEnum;
            private String ruleTypes;
            /**
             * A single String here, while RuleInfoDTO keeps screenshots as List<Integer>; any list
             * form must be parsed out of this string by the caller.
             */
            private String screenshots;
            private String startRuleTypeEnum;
            private String startValidEnum;
            private String statusEnum;

            public String getScreenshots() {
                return screenshots;
            }

            public void setScreenshots(String screenshots) {
                this.screenshots = screenshots;
            }

            public String getStartRuleTypeEnum() {
                return startRuleTypeEnum;
            }

            public void setStartRuleTypeEnum(String startRuleTypeEnum) {
                this.startRuleTypeEnum = startRuleTypeEnum;
            }

            public String getPreValidEnum() {
                return preValidEnum;
            }

            public void setPreValidEnum(String preValidEnum) {
                this.preValidEnum = preValidEnum;
            }

            public String getExpireNum() {
                return expireNum;
            }

            public void setExpireNum(String expireNum) {
                this.expireNum = expireNum;
            }

            public Integer getLiveCycle() {
                return liveCycle;
            }

            public void setLiveCycle(Integer liveCycle) {
                this.liveCycle = liveCycle;
            }

            public String getRuleTypes() {
                return ruleTypes;
            }

            public void setRuleTypes(String ruleTypes) {
                this.ruleTypes = ruleTypes;
            }

            public String getStartValidEnum() {
                return startValidEnum;
            }

            public void setStartValidEnum(String startValidEnum) {
                this.startValidEnum = startValidEnum;
            }

            public String getStatusEnum() {
                return statusEnum;
            }

            public void setStatusEnum(String statusEnum) {
                this.statusEnum = statusEnum;
            }
        }

        /**
         * Message record whose createTime and updateTime stay raw Strings; nothing here parses,
         * validates or orders them.
         */
        public static class MessagesDTO {
            /**
             * content : string
             * createTime : string
             * extValues :
             * id : string
             * platformId : string
             * platformName : string
             * title : string
             * updateTime : string
             */

            private String content;
            private String createTime;
            /**
             * Resolves to MessagesDTO.ExtValuesDTO declared below, because that nested name
             * shadows DataDTO.ExtValuesDTO inside this class.
             */
            private ExtValuesDTO extValues;
            private String id;
            private String platformId;
            private String platformName;
            private String title;
            private String updateTime;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public ExtValuesDTO getExtValues() {
                return extValues;
            }

            public void setExtValues(ExtValuesDTO extValues) {
                this.extValues = extValues;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPlatformId() {
                return platformId;
            }

            public void setPlatformId(String platformId) {
                this.platformId = platformId;
            }

            public String getPlatformName() {
                return platformName;
            }

            public void setPlatformName(String platformName) {
                this.platformName = platformName;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            /**
             * Fieldless; this is the type the extValues field of MessagesDTO actually uses.
             */
            public static class ExtValuesDTO {
            }
        }

        /**
         * Repeats expireNum, preValidEnum, startRuleTypeEnum, startValidEnum and screenshots from
         * LiveRuleCODTO but is an unrelated type, so values must be copied field by field.
         * screenshots is a List<Integer> here but a String there, so it needs conversion when
         * moved between the two.
         */
        public static class RuleInfoDTO {
            /**
             * expireNum : string
             * extValues :
             * preValidEnum : string
             * qrcode : string
             * screenshots : [0]
             * secondValidEnum : string
             * secondValidNum : string
             * startRuleTypeEnum : string
             * startValidEnum : string
             */

            private String expireNum;
            /**
             * Resolves to RuleInfoDTO.ExtValuesDTO below, not to DataDTO.ExtValuesDTO, because of
             * name shadowing.
             */
            private ExtValuesDTO extValues;
            private String preValidEnum;
            /**
             * ValidateTypeDTO carries its own qrcode; the two are independent fields.
             */
            private String qrcode;
            private String secondValidEnum;
            private String secondValidNum;
            private String startRuleTypeEnum;
            private String startValidEnum;
            /**
             * Matches the sample's [0] list of integers. It is null when never set, and the getter
             * returns this same list, so edits made through it affect the bean.
             */
            private List<Integer> screenshots;

            public List<Integer> getScreenshots() {
                return screenshots;
            }

            public void setScreenshots(List<Integer> screenshots) {
                this.screenshots = screenshots;
            }


            public String getStartRuleTypeEnum() {
                return startRuleTypeEnum;
            }

            public void setStartRuleTypeEnum(String startRuleTypeEnum) {
                this.startRuleTypeEnum = startRuleTypeEnum;
            }

            public String getPreValidEnum() {
                return preValidEnum;
            }

            public void setPreValidEnum(String preValidEnum) {
                this.preValidEnum = preValidEnum;
            }

            public String getExpireNum() {
                return expireNum;
            }

            public void setExpireNum(String expireNum) {
                this.expireNum = expireNum;
            }

            public ExtValuesDTO getExtValues() {
                return extValues;
            }

            public void setExtValues(ExtValuesDTO extValues) {
                this.extValues = extValues;
            }

            public String getQrcode() {
                return qrcode;
            }

            public void setQrcode(String qrcode) {
                this.qrcode = qrcode;
            }

            public String getSecondValidEnum() {
                return secondValidEnum;
            }

            public void setSecondValidEnum(String secondValidEnum) {
                this.secondValidEnum = secondValidEnum;
            }

            public String getSecondValidNum() {
                return secondValidNum;
            }

            public void setSecondValidNum(String secondValidNum) {
                this.secondValidNum = secondValidNum;
            }

            public String getStartValidEnum() {
                return startValidEnum;
            }

            public void setStartValidEnum(String startValidEnum) {
                this.startValidEnum = startValidEnum;
            }


            public static class ExtValuesDTO {
            }
        }

        /**
         * One entry of validateInfos. Besides the sample keys it holds faceId and istoust, which
         * the sample does not list.
         */
        public static class ValidateInfosDTO {
            /**
             * bodyId : string
             * endSeconds : string
             * errorReason : string
             * expireSeconds : string
             * extValues :
             * id : string
             * preContent : string
             * preStatusEnum : string
             * progress : string
             * startSeconds : string
             * statusEnum : string
             * validateEndTime : string
             * validateStartTime : string
             * validateType : {"extValues":"","id":"string","qrcode":"string","ruleTypeEnum":"string","ruleValue":"string","studentStudayId":"string"}
             * validateTypeId : string
             */

            private String bodyId;
            private String endSeconds;
            private String errorReason;
            private String expireSeconds;
            private ExtValuesDTO extValues;
            private String id;
            private String preContent;
            private String preStatusEnum;
            /**
             * A String here, while ImgBean uses int and ValidateData uses Integer. Moving a value
             * between them needs conversion such as Integer.parseInt, which throws
             * NumberFormatException on non-numeric text.
             */
            private String progress;
            /**
             * startSeconds, endSeconds and expireSeconds are Strings, so parse them before
             * ordering. "120".compareTo("90") is negative because '1' sorts before '9', which puts
             * 120 ahead of 90, while parsed integers give the numeric order.
             */
            private String startSeconds;
            private String statusEnum;
            private String validateEndTime;
            private String validateStartTime;
            /**
             * validateTypeId below is a separate String beside this object, and nothing in this
             * class keeps it equal to validateType.getId().
             */
            private ValidateTypeDTO validateType;
            private String validateTypeId;
            /**
             * Not in the sample; independent of DataDTO's faceId.
             */
            private String faceId;
            /**
             * Public, so it can be written directly or through setIstoust. Both reach the same
             * field, which defaults to false.
             */
            public boolean istoust;

            public String getBodyId() {
                return bodyId;
            }

            public void setBodyId(String bodyId) {
                this.bodyId = bodyId;
            }

            public String getFaceId() {
                return faceId;
            }

            public void setFaceId(String faceId) {
                this.faceId = faceId;
            }

            public boolean isIstoust() {
                return istoust;
            }

            public void setIstoust(boolean istoust) {
                this.istoust = istoust;
            }

            public String getEndSeconds() {
                return endSeconds;
            }

            public void setEndSeconds(String endSeconds) {
                this.endSeconds = endSeconds;
            }

            public String getErrorReason() {
                return errorReason;
            }

            public void setErrorReason(String errorReason) {
                this.errorReason = errorReason;
            }

            public String getExpireSeconds() {
                return expireSeconds;
            }

            public void setExpireSeconds(String expireSeconds) {
                this.expireSeconds = expireSeconds;
            }

            public ExtValuesDTO getExtValues() {
                return extValues;
            }

            public void setExtValues(ExtValuesDTO extValues) {
                this.extValues = extValues;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPreContent() {
                return preContent;
            }

            public void setPreContent(String preContent) {
                this.preContent = preContent;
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

            public String getStartSeconds() {
                return startSeconds;
            }

            public void setStartSeconds(String startSeconds) {
                this.startSeconds = startSeconds;
            }

            public String getStatusEnum() {
                return statusEnum;
            }

            public void setStatusEnum(String statusEnum) {
                this.statusEnum = statusEnum;
            }

            public String getValidateEndTime() {
                return validateEndTime;
            }

            public void setValidateEndTime(String validateEndTime) {
                this.validateEndTime = validateEndTime;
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

            public String getValidateTypeId() {
                return validateTypeId;
            }

            public void setValidateTypeId(String validateTypeId) {
                this.validateTypeId = validateTypeId;
            }

            /**
             * Used by ValidateInfosDTO.extValues; ValidateTypeDTO declares its own fieldless class
             * rather than sharing this one.
             */
            public static class ExtValuesDTO {
            }

            /**
             * Shares its name and its id, ruleTypeEnum and ruleValue fields with
             * ValidateBean.CmdsDTO.ValidateTypeDTO, but it is a different type with more fields,
             * so values must be copied field by field. ruleValue is a String whatever the rule
             * type.
             */
            public static class ValidateTypeDTO {
                /**
                 * extValues :
                 * id : string
                 * qrcode : string
                 * ruleTypeEnum : string
                 * ruleValue : string
                 * studentStudayId : string
                 */

                private ExtValuesDTO extValues;
                private String id;
                private String qrcode;
                private String ruleTypeEnum;
                private String ruleValue;
                /**
                 * Spelling follows the sample key studentStudayId.
                 */
                private String studentStudayId;

                public ExtValuesDTO getExtValues() {
                    return extValues;
                }

                public void setExtValues(ExtValuesDTO extValues) {
                    this.extValues = extValues;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getQrcode() {
                    return qrcode;
                }

                public void setQrcode(String qrcode) {
                    this.qrcode = qrcode;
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

                public String getStudentStudayId() {
                    return studentStudayId;
                }

                public void setStudentStudayId(String studentStudayId) {
                    this.studentStudayId = studentStudayId;
                }

                /**
                 * Fieldless; ValidateTypeDTO.extValues resolves to this innermost declaration
                 * rather than to ValidateInfosDTO.ExtValuesDTO.
                 */
                public static class ExtValuesDTO {
                }
            }
        }
    }
}
