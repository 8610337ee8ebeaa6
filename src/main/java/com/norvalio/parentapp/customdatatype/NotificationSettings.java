/*
 * Holds one notification setting as an id, whether its switch is on and a label, through plain
 * getters and setters; unset fields stay 0, false and null.
 */
package com.norvalio.parentapp.customdatatype;

public class NotificationSettings {
    
    int id ;
    boolean switchIsOn;
    String string;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSwitchIsOn() {
        return switchIsOn;
    }

    public void setSwitchIsOn(boolean switchIsOn) {
        this.switchIsOn = switchIsOn;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
