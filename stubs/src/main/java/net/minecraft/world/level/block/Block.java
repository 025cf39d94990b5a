// Stand-in for the game's Block: an id such as oak_planks, named "Oak Planks".
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;

public class Block {
    public final String id;

    public Block(String id) {
        this.id = id;
    }

    public Component m_49954_() {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }
}
