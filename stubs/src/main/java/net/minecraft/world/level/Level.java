// Stand-in for the game's Level: a server-side dimension.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public class Level {
    public boolean f_46443_;
    private final ResourceKey<Level> dimension;

    public Level(String dimension) {
        this.dimension = new ResourceKey<>(dimension);
    }

    /**
     * The game reads the minimum build height from the dimension type, not from its name.
     */
    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }

    public int m_141937_() {
        return dimension.m_135782_().equals("minecraft:overworld") ? -64 : 0;
    }
}
