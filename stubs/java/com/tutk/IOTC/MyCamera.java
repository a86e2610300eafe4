// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's MyCamera (a Camera that remembers its name, UID and view
 * credentials). See Camera for how the stand-in device answers.
 */
public class MyCamera extends Camera {
    private final String name;
    private final String uid;
    private final String account;
    private final String password;

    public MyCamera(String name, String uid, String account, String password) {
        this.name = name;
        this.uid = uid;
        this.account = account;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getUID() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
