/*
 * Holds one language row as private fields behind getters and setters, with no logic or
 * validation.
 */
package com.lanlarex.qy.bean;

/** One row of the language settings list: display name, language code, locale index and state. */
public class LanguageBean {
    private String name;
    private String language;
    /**
     * loction is a boxed Integer, so it reads null until set, and unboxing that null into an int
     * throws NullPointerException.
     */
    private Integer loction;
    private boolean selectlang;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getLoction() {
        return loction;
    }

    public void setLoction(Integer loction) {
        this.loction = loction;
    }

    public boolean isSelectlang() {
        return selectlang;
    }

    public void setSelectlang(boolean selectlang) {
        this.selectlang = selectlang;
    }

}
