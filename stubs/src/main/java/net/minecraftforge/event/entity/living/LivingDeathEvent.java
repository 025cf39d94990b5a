// Stand-in for Forge's LivingDeathEvent: an entity died from a damage source.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class LivingDeathEvent extends Event {
    private final Entity entity;
    private final DamageSource source;

    public LivingDeathEvent(Entity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    /**
     * Forge's returns a LivingEntity; this returns any Entity.
     */
    public Entity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
}
