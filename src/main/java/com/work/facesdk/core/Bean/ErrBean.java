/*
 * Plain holder for one error report with five string fields, each null until set; nothing here
 * checks or fills them.
 */
package com.work.facesdk.core.Bean;

/**
 * 错误上报内容
 */
public class ErrBean {

    private String name;
    /**
     * Held as text, so any leading zeros survive serialisation.
     */
    private String idCard;
    /**
     * Free text; no length limit or format is enforced here.
     */
    private String error;
    private String terminal;
    private String model;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
