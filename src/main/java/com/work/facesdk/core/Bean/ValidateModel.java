package com.work.facesdk.core.Bean;

/**
 * 规则校验应答 (WS RULE reply): success, errCode, errMessage and data {id, ruleTypeEnum,
 * ruleValue}. data is null when there is nothing to check this round.
 */
public class ValidateModel extends BaseResponseModel {

    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {
        /**
         * 校验 id
         */
        private String id;
        /**
         * FACE, LIVINGBODY, NUMBER, IDCARD or SLIDER
         */
        private String ruleTypeEnum;
        /**
         * digits for NUMBER, the expected text for IDCARD, a token for SLIDER, empty for FACE and
         * LIVINGBODY
         */
        private String ruleValue;
        /**
         * 播放进度（秒）, set by the client when the round starts
         */
        private String progress;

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

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }
    }
}
