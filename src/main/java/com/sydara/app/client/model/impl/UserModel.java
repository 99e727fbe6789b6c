/*
 * Keeps users in a static SparseArray keyed by id that every UserModel instance shares. setID must
 * come before the name setters. Each name setter stores a fresh UserBean for the current id with
 * both names as they stand, so a last name not yet set is still null.
 */
package com.sydara.app.client.model.impl;

import android.util.SparseArray;

import com.sydara.app.client.bean.UserBean;
import com.sydara.app.client.model.IUserModel;

/**
 * Keeps the users of the MVP sample by id for as long as the app runs.
 */
public class UserModel implements IUserModel {

    private static final SparseArray<UserBean> USERS = new SparseArray<>();

    private int mID;
    private String mFirstName;
    private String mLastName;

    @Override
    public void setID(int id) {
        mID = id;
    }

    @Override
    public void setFirstName(String firstName) {
        mFirstName = firstName;
        USERS.put(mID, new UserBean(mID, mFirstName, mLastName));
    }

    @Override
    public void setLastName(String lastName) {
        mLastName = lastName;
        USERS.put(mID, new UserBean(mID, mFirstName, mLastName));
    }

    @Override
    public int getID() {
        return mID;
    }

    @Override
    public UserBean load(int id) {
        // load also makes id the current id, so a later name setter overwrites that user's entry.
        mID = id;
        return USERS.get(id);
    }
}
