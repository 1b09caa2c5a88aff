/*
 * Holds a robot's display name and whether it is selected.
 */
package com.cyvetro.coji.data;

public class CojiRobotData {
    public String displayName = "";
    public boolean isSelected = false;

    public CojiRobotData(String name){
        displayName = name;
    }
}
