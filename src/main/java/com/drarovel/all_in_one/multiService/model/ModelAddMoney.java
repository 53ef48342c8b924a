/*
 * Exposes the add-money answer's message; nothing in this class assigns it.
 */
package com.drarovel.all_in_one.multiService.model;

// Answer of user/wallet/addMoney
public class ModelAddMoney {

    private String message;

    public String getMessage() {
        return message;
    }
}
