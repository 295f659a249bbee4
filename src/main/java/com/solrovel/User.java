/*
 * User record whose token starts at 0; the id, name, email and icc_id come from the constructor.
 */
package com.solrovel;

public class User {
    public int user_id;
    public String name;
    public String email;
    public String icc_id;
    public int token;

    public User(int user_id, String name, String email, String icc_id) {
        this.user_id = user_id;
        this.name = name;
        this.email = email;
        this.icc_id = icc_id;
        this.token = 0;
    }

}
