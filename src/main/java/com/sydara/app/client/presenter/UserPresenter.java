/*
 * Connects the user view to a UserModel that the presenter creates itself. saveUser stores names
 * under an id, and loadUser reads them back into the view.
 */
package com.sydara.app.client.presenter;

import com.sydara.app.client.bean.UserBean;
import com.sydara.app.client.model.IUserModel;
import com.sydara.app.client.model.impl.UserModel;
import com.sydara.app.client.view.IUserView;

/**
 * <p>类介绍：用户控制器</p>
 */
public class UserPresenter {
    private IUserView mUserView;
    private IUserModel mUserModel;

    public UserPresenter(IUserView userView) {
        this.mUserView = userView;
        mUserModel = new UserModel();
    }

    public void saveUser(int id, String firstName, String lastName) {
        // The id must be set first. For example, saveUser(1, "A", "B") stores (1, A, null) after
        // the first name, then replaces it with (1, A, B).
        mUserModel.setID(id);
        mUserModel.setFirstName(firstName);
        mUserModel.setLastName(lastName);
    }

    /**
     * Fills the view with the saved names of the id; an unknown id empties them.
     */
    public void loadUser(int id) {
        UserBean user = mUserModel.load(id);
        mUserView.setFirstName(user == null ? "" : user.getFirstName());
        mUserView.setLastName(user == null ? "" : user.getLastName());
    }
}
