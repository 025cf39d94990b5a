// Stand-in for Forge's BlockEvent: EntityPlaceEvent, a block placed by an entity.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent {
    public static class EntityPlaceEvent extends Event {
        private final Entity entity;
        private final BlockPos pos;
        private final BlockState state;

        public EntityPlaceEvent(Entity entity, BlockPos pos, BlockState state) {
            this.entity = entity;
            this.pos = pos;
            this.state = state;
        }

        public Entity getEntity() { return entity; }
        /**
         * Read from the entity, so a null entity throws here; Forge stores the level itself.
         */
        public Level getLevel() { return entity.m_9236_(); }
        public BlockPos getPos() { return pos; }
        public BlockState getState() { return state; }
        public BlockState getPlacedBlock() { return state; }
    }
}
