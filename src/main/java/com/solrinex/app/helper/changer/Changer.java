/*
 * Static facade that forwards each call to the ChangerMaster installed by init, which is always a
 * ChangerDefault. The other methods need init to have run first.
 */
package com.solrinex.app.helper.changer;

import com.solrinex.app.model.Empresa;

public abstract class Changer{
    public static ChangerMaster changer;
    public static void init(){
        Empresa.getSesId();
        changer=new ChangerDefault();
    }
    public static void loginLogo(){
        changer.loginLogo();
    }
    public static boolean isCustom(){
        return changer.isCustom();
    }
    public static String getComponent(){
        return changer.getComponent();
    }
}
