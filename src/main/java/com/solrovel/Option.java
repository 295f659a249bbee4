/*
 * An option id with a three-element name array, filled in the same en, chi, cn order as the
 * constructor arguments.
 */
package com.solrovel;

public class Option {

    public int option_id;
    public String[] name;

    public Option(int option_id, String name_en, String name_chi, String name_cn) {
        this.option_id = option_id;

        this.name = new String[3];
        this.name[0] = name_en;
        this.name[1] = name_chi;
        this.name[2] = name_cn;
    }

}
