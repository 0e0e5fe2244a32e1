/*
 * Plain data holder for one discovered device entry: a sequence number, a serial number, a custom
 * display name, login credentials and an online flag, filled either by the six-argument
 * constructor or by the setters and read back through the getters.
 */
package com.renrivik.administrator.chomeyun;

public class DiscoveryBean {
    private int num; //序号
    private String serialnumber; //序列号
    private String byname; //自定义名称
    private String username; //用户名
    private String password; //密码
    /**
     * Boxed Boolean that defaults to false only through the no-argument constructor; the
     * six-argument constructor and setOnline can store null, so getOnline may return null.
     */
    private Boolean online = false; //是否在线

    public DiscoveryBean(){

    }

    public DiscoveryBean(int num,String serialnumber,String byname,String username,String password,Boolean online){
        this.num = num;
        this.byname = byname;
        this.serialnumber = serialnumber;
        this.username = username;
        this.password = password;
        this.online = online;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getByname() {
        return byname;
    }

    public void setByname(String byname) {
        this.byname = byname;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }
}
