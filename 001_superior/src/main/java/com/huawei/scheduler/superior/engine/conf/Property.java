/*
 * Holds a name, value and description, with getters and setters for each and a toString that
 * quotes all three fields.
 */
package com.huawei.scheduler.superior.engine.conf;

public class Property {
    private String name;

    private String value;

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String vName) {
        this.name = vName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String vValue) {
        this.value = vValue;
    }

    public String getDescripton() {
        return description;
    }

    public void setDescripton(String descripton) {
        this.description = descripton;
    }

    public Property(String name, String value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    @Override
    public String toString() {
        // For example, name "a", value "1" and description "x" give name:"a" value:"1"
        // description:"x"; a null field prints as null.
        return String.format("name:\"%s\" value:\"%s\" description:\"%s\"", this.name,
                this.value,
                this.description);
    }

}
