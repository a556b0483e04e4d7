/*
 * Default ChangerMaster: uses the company-name drawable as the login logo's background, reports
 * itself as not custom and names the component "ic_app_default".
 */
package com.solrinex.app.helper.changer;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;

public class ChangerDefault extends ChangerMaster{
    @Override
    public void loginLogo(){
        App.activity().findViewById(R.id.ic_login).setBackground(createLoginDrawable());
    }
    @Override
    public boolean isCustom(){
        return false;
    }

    @Override
    public String getComponent(){
        return "ic_app_default";
    }
}
