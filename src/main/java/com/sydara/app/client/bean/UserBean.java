package com.sydara.app.client.bean;

/**
 * The user of the MVP sample (IUserModel, IUserView): an id with first and last name.
 */
public class UserBean {

    private int id;
    private String firstName;
    private String lastName;

    public UserBean(int id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
