package com.sydara.app.client.view;

/**
 * A contract for a view exposing editable first and last names and a read-only integer ID.
 */
public interface IUserView {

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    int getID();
}
