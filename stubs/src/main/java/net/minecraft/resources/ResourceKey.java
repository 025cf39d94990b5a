// Stand-in for the game's ResourceKey: the id of a dimension, such as minecraft:overworld.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final String location;

    public ResourceKey(String location) {
        this.location = location;
    }

    public String m_135782_() {
        return location;
    }
}
