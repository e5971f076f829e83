// Stand-in for Minecraft's NBTTagList: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<NBTBase>();

    public void appendTag(NBTBase tag) {
        tags.add(tag);
    }

    public int func_74745_c() {
        return tags.size();
    }

    public NBTBase func_74743_b(int index) {
        return tags.get(index);
    }

    @Override
    public NBTBase copy() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase tag : tags) {
            copy.tags.add(tag.copy());
        }
        return copy;
    }
}
