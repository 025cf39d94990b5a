// Stand-in for Forge's ExplosionEvent: Detonate, an explosion going off in a level.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent {
    /**
     * Forge's Detonate also lists the affected blocks and entities.
     */
    public static class Detonate extends Event {
        private final Level level;
        private final Explosion explosion;

        public Detonate(Level level, Explosion explosion) {
            this.level = level;
            this.explosion = explosion;
        }

        public Level getLevel() { return level; }
        public Explosion getExplosion() { return explosion; }
    }
}
