// Stand-in for Minecraft's NBTTagCompound: named values and tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    /**
     * Minecraft keeps these in a HashMap, so it keeps no insertion order.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public boolean func_74764_b(String key) {
        return values.containsKey(key);
    }

    public void func_74774_a(String key, byte value) {
        values.put(key, value);
    }

    public byte func_74771_c(String key) {
        // A value of another type gives the default here, where Minecraft raises a crash report.
        Object value = values.get(key);
        return value instanceof Byte ? (Byte) value : 0;
    }

    public void func_74757_a(String key, boolean value) {
        func_74774_a(key, (byte) (value ? 1 : 0));
    }

    public boolean func_74767_n(String key) {
        return func_74771_c(key) != 0;
    }

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void setDouble(String key, double value) {
        values.put(key, value);
    }

    public double func_74769_h(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : 0.0D;
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public String func_74779_i(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : "";
    }

    public void setTag(String key, NBTBase tag) {
        values.put(key, tag);
    }

    public NBTTagList func_74761_m(String key) {
        Object value = values.get(key);
        return value instanceof NBTTagList ? (NBTTagList) value : new NBTTagList();
    }

    @Override
    public NBTBase copy() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            copy.values.put(entry.getKey(), value instanceof NBTBase ? ((NBTBase) value).copy() : value);
        }
        return copy;
    }
}
