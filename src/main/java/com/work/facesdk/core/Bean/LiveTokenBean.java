/*
 * Maps the living-body token reply, whose only mapped member is data; unlike ConfigBeanV3 it does
 * not extend BaseResponseModel, so any success or error fields in the reply have no field here.
 */
package com.work.facesdk.core.Bean;

/**
 * 活体 token 应答 (faces/living-body/mobile/token): data {token, successUrl, failUrl, resultId}.
 */
public class LiveTokenBean {

    /**
     * Null when the reply has no data object; check it before reading the token or URLs.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {
        private String token;
        private String successUrl;
        private String failUrl;
        /**
         * Per LiveFaceBean, the result query sends this value back as its id.
         */
        private String resultId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSuccessUrl() {
            return successUrl;
        }

        public void setSuccessUrl(String successUrl) {
            this.successUrl = successUrl;
        }

        public String getFailUrl() {
            return failUrl;
        }

        public void setFailUrl(String failUrl) {
            this.failUrl = failUrl;
        }

        public String getResultId() {
            return resultId;
        }

        public void setResultId(String resultId) {
            this.resultId = resultId;
        }
    }
}
