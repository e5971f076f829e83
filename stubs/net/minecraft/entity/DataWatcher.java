// Stand-in for Minecraft's DataWatcher: an entity's values by index, shared with clients when changed.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

public class DataWatcher {
    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();
    public boolean changed;

    public void addObject(int id, Object value) {
        // Null values and repeated ids are accepted here, while Minecraft's addObject throws for
        // both.
        objects.put(id, value);
    }

    public Object getObject(int id) {
        return objects.get(id);
    }

    /** Sets a value, marking the watcher changed when it differs from the old one. */
    public void func_75692_b(int id, Object value) {
        Object old = objects.get(id);
        if (!value.equals(old)) {
            objects.put(id, value);
            changed = true;
        }
    }

    /** Marks a value as changed. */
    public void func_82708_h(int id) {
        changed = true;
    }
}
