/*
 * A node of an area tree, holding a name, a code and an optional list of child areas of the same
 * type, shaped like the sample JSON above the class.
 */
package com.dorrazo.name.bean;

import java.util.List;

//[{"name":"广东省","theCode":"44"}]
public class Area {
    private String name;
    private String theCode;
    /**
     * Children nest recursively, and the list stays null until set, so callers must null-check it.
     */
    private List<Area> child;

    public Area(){

    }

    public Area (String name, String theCode){
        this.name = name;
        this.theCode = theCode;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTheCode() {
        return theCode;
    }
    public void setTheCode(String theCode) {
        this.theCode = theCode;
    }

    public List<Area> getChild() {
        return child;
    }

    public void setChild(List<Area> child) {
        this.child = child;
    }

    /**
     * Prints only the name and code; child areas are left out.
     */
    @Override
    public String toString() {
        return "Area{" +
                "name='" + name + '\'' +
                ", theCode='" + theCode + '\'' +
                '}';
    }
}
