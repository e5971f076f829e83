// Stand-in for Forge's configuration Property.
package net.minecraftforge.common;

public class Property {
    public final char type;
    public String value;
    public String comment;

    public Property(char type, String value, String comment) {
        this.type = type;
        this.value = value;
        this.comment = comment;
    }

    public boolean getBoolean(boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defaultValue;
    }

    public void set(boolean newValue) {
        value = Boolean.toString(newValue);
    }
}
