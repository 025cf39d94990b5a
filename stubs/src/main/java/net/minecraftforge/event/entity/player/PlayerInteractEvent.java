// Stand-in for Forge's PlayerInteractEvent: RightClickBlock, fired once per hand.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent {
    /**
     * Forge's RightClickBlock also gives the clicked face, the hit vector and the use-block and
     * use-item results.
     */
    public static class RightClickBlock extends PlayerEvent {
        private final InteractionHand hand;
        private final BlockPos pos;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player);
            this.hand = hand;
            this.pos = pos;
        }

        public Level getLevel() { return getEntity().m_9236_(); }
        public InteractionHand getHand() { return hand; }
        public BlockPos getPos() { return pos; }
    }
}
