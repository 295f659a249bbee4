/*
 * Phone number with a languages array that is stored by reference, not copied.
 */
package com.solrovel;

public class Telephone {
    public String tel;
    public String[] language;

    public Telephone(String tel, String[] language) {
        this.tel = tel;
        this.language = language;
    }
}
