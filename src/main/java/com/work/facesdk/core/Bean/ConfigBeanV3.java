/*
 * Maps the study configuration reply: the base class gives success and the error fields, and
 * DataDTO holds the session id, check interval, resume point and the start and second-check rules.
 * DataDTO reuses ConfigBean's nested business and message types, so changing those classes changes
 * this reply's shape too. Switches such as startValidEnum and secondValidEnum are strings holding
 * TRUE or FALSE rather than booleans.
 */
package com.work.facesdk.core.Bean;

/**
 * 学习配置应答 (studyinfos). Unlike ConfigBean, the rule settings sit flat on data.
 * <p>
 * data : {"studyInfoId":"string","callRate":60,"lastSeconds":0,"businessCO":{"idCard":"string","courseTypeEnum":"DEMAND","appKey":"string","schoolCode":"string"},"messages":{"title":"string","content":"string"},"firstFaceValid":true,"startValidEnum":"TRUE","startRuleTypeEnum":"FACE","preValidEnum":"TRUE","expireNum":30,"secondValidEnum":"TRUE","secondValidNum":"60"}
 * errCode : null
 * errMessage : null
 * success : true
 */
public class ConfigBeanV3 extends BaseResponseModel {

    /**
     * Stays null when the reply has no data object, so check it before reading any setting.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Every field is boxed or a string, so a setting missing from the reply reads as null, never
     * as zero or false.
     */
    public static class DataDTO {
        private String studyInfoId;
        /**
         * 校验间隔（秒）
         */
        private Integer callRate;
        /**
         * 上次学习结束时的进度（秒）
         */
        public Integer lastSeconds;
        /**
         * Reuses ConfigBean.DataDTO.BusinessCO; the example data shows it holding idCard,
         * courseTypeEnum, appKey and schoolCode, and MessageBean also has fields named appKey and
         * schoolCode.
         */
        private ConfigBean.DataDTO.BusinessCO businessCO;
        /**
         * 个性信息，没有时为 null
         */
        private ConfigBean.DataDTO.MessagesDTO messages;
        /**
         * 是否已有人脸档案
         */
        private Boolean firstFaceValid;
        /**
         * 开始学习时是否校验 TRUE/FALSE
         */
        private String startValidEnum;
        /**
         * 开始学习时的校验类型 (FACE, LIVINGBODY, ...)
         */
        private String startRuleTypeEnum;
        /**
         * 校验前是否弹框 TRUE/FALSE
         */
        private String preValidEnum;
        /**
         * 校验有效时长（秒）
         */
        private Integer expireNum;
        /**
         * 是否二次校验 TRUE/FALSE
         */
        private String secondValidEnum;
        /**
         * 二次校验等待（秒）；shown in a message only, so kept as text (gson also reads a number)
         */
        private String secondValidNum;

        public String getStudyInfoId() {
            return studyInfoId;
        }

        public void setStudyInfoId(String studyInfoId) {
            this.studyInfoId = studyInfoId;
        }

        /**
         * Null when callRate is absent, and assigning it straight to an int then throws a
         * NullPointerException.
         */
        public Integer getCallRate() {
            return callRate;
        }

        public void setCallRate(Integer callRate) {
            this.callRate = callRate;
        }

        public ConfigBean.DataDTO.BusinessCO getBusinessCO() {
            return businessCO;
        }

        public void setBusinessCO(ConfigBean.DataDTO.BusinessCO businessCO) {
            this.businessCO = businessCO;
        }

        public ConfigBean.DataDTO.MessagesDTO getMessages() {
            return messages;
        }

        public void setMessages(ConfigBean.DataDTO.MessagesDTO messages) {
            this.messages = messages;
        }

        public Boolean getFirstFaceValid() {
            return firstFaceValid;
        }

        public void setFirstFaceValid(Boolean firstFaceValid) {
            this.firstFaceValid = firstFaceValid;
        }

        /**
         * Holds the text TRUE or FALSE; writing "TRUE".equals(value) gives false instead of
         * throwing when the setting is absent.
         */
        public String getStartValidEnum() {
            return startValidEnum;
        }

        public void setStartValidEnum(String startValidEnum) {
            this.startValidEnum = startValidEnum;
        }

        /**
         * Text rather than a Java enum, so a rule type this code does not know still parses.
         */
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

        public Integer getExpireNum() {
            return expireNum;
        }

        public void setExpireNum(Integer expireNum) {
            this.expireNum = expireNum;
        }

        public String getSecondValidEnum() {
            return secondValidEnum;
        }

        public void setSecondValidEnum(String secondValidEnum) {
            this.secondValidEnum = secondValidEnum;
        }

        /**
         * Returns text such as "60"; Integer.parseInt throws on null or non-digits, so check the
         * value before doing arithmetic with it.
         */
        public String getSecondValidNum() {
            return secondValidNum;
        }

        public void setSecondValidNum(String secondValidNum) {
            this.secondValidNum = secondValidNum;
        }
    }
}
