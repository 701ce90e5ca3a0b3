/*
 * Holds an id, a rule type name and an integer probabilityNum with plain accessors.
 */
package com.work.facesdk.core.Bean;

public class TimeBean {

    /**
     * id : string
     * probabilityNum : 0
     * ruleTypeEnum : string
     */

    private String id;
    /**
     * Primitive int, so it reads 0 both when set to 0 and when never set; no range is enforced, so
     * negative values are kept.
     */
    private int probabilityNum;
    private String ruleTypeEnum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getProbabilityNum() {
        return probabilityNum;
    }

    public void setProbabilityNum(int probabilityNum) {
        this.probabilityNum = probabilityNum;
    }

    public String getRuleTypeEnum() {
        return ruleTypeEnum;
    }

    public void setRuleTypeEnum(String ruleTypeEnum) {
        this.ruleTypeEnum = ruleTypeEnum;
    }
}
