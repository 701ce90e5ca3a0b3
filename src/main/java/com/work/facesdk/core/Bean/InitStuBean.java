/*
 * Holds a device code, a terminal code and a map of study entries, all with plain accessors and
 * null until set.
 */
package com.work.facesdk.core.Bean;

import java.util.Map;

public class InitStuBean {

    /**
     * deviceCode : string
     * studyInfos : {"additionalProp1":"string","additionalProp2":"string","additionalProp3":"string"}
     * terminalCode : string
     */

    private String deviceCode;
    /**
     * Any String keys and values are accepted; the sample keys only show the shape. getStudyInfos
     * returns this same map, so entries put into it change the bean.
     */
    private Map<String, String> studyInfos;
    private String terminalCode;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Map<String, String> getStudyInfos() {
        return studyInfos;
    }

    public void setStudyInfos(Map<String, String> studyInfos) {
        this.studyInfos = studyInfos;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

}
