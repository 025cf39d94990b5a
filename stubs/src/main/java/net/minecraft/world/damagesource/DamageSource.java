// Stand-in for the game's DamageSource: a damage id and the attacking entity, if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String id;
    private final Entity attacker;

    public DamageSource(String id, Entity attacker) {
        this.id = id;
        this.attacker = attacker;
    }

    public String m_19385_() { return id; }
    public Entity m_7639_() { return attacker; }
}
