/*
 * User model contract: set the id and names, read the id, and load a UserBean by id.
 */
package com.sydara.app.client.model;

import com.sydara.app.client.bean.UserBean;

/**
 * <p>类介绍：用户接口</p>
 */
public interface IUserModel {
    void setID(int id);

    void setFirstName(String firstName);

    void setLastName(String lastName);

    int getID();

    UserBean load(int id);
}
