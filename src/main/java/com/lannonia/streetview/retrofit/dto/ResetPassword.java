/*
 * Carries a new password, a temporary password and an email together; the fields are
 * package-private and set only by the constructor.
 */
package com.lannonia.streetview.retrofit.dto;

public class ResetPassword {

    String password;
    String tempPassword;
    String email;

    public ResetPassword(String password, String tempPassword, String email) {
        this.password = password;
        this.tempPassword = tempPassword;
        this.email = email;
    }
}
