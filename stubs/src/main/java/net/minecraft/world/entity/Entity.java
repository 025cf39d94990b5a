// Stand-in for the game's Entity: a named thing at a position in a level, its UUID derived from its name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Entity {
    private final String name;
    public Level level;
    public double x, y, z;

    public Entity(String name, Level level) {
        this.name = name;
        this.level = level;
    }

    public Component m_7755_() { return Component.m_237113_(name); }
    public Level m_9236_() { return level; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public UUID m_20148_() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    public String m_20149_() { return m_20148_().toString(); }
}
