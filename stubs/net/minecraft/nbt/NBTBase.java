// Stand-in for Minecraft's NBTBase: a tag that can be copied.
package net.minecraft.nbt;

public abstract class NBTBase {
    public abstract NBTBase copy();
}
