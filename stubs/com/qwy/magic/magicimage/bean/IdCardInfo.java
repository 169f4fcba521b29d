// Stand-in for the ID-card recogniser (com.qwy.magic.magicimage), a remote service that cannot
// be had here: the recogniser's answer as the app reads it with Gson (code 0 means recognised).
package com.qwy.magic.magicimage.bean;

public class IdCardInfo {
    private int code;
    private String name;
    private String sex;
    private String idNumber;
    private String address;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAddress() {
        return address;
    }
}
