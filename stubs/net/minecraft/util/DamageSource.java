// Stand-in for Minecraft's DamageSource.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    private final Entity entity;
    private final boolean explosion;

    public DamageSource(Entity entity, boolean explosion) {
        this.entity = entity;
        this.explosion = explosion;
    }

    /** The entity that caused the damage, or null. */
    public Entity func_76346_g() {
        return entity;
    }

    /** Whether an explosion caused the damage. */
    public boolean func_94541_c() {
        return explosion;
    }
}
