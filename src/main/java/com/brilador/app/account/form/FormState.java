/*
 * Holds three independent flags for a form: name filled, password filled and terms agreed. Three
 * combined getters each return true only when every flag they name is set.
 */
package com.brilador.app.account.form;

/**
 * 表单的输入状态
 *
 */
public class FormState {

    private boolean nameFilled;

    private boolean passwordFilled;

    /**
     * Has no getter of its own and can only be read through isNameAndAgreed and
     * isAllFilledAndAgreed.
     */
    private boolean agreed;

    public boolean isNameFilled() {
        return nameFilled;
    }

    public void setNameFilled(boolean nameFilled) {
        this.nameFilled = nameFilled;
    }

    public boolean isPasswordFilled() {
        return passwordFilled;
    }

    public void setPasswordFilled(boolean passwordFilled) {
        this.passwordFilled = passwordFilled;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public boolean isPasswordAndNameFilled(){
        return  passwordFilled && nameFilled;
    }

    public boolean isNameAndAgreed(){
        return nameFilled && agreed;
    }

    public boolean isAllFilledAndAgreed(){
        return nameFilled && passwordFilled && agreed;
    }
}
