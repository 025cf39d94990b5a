// Stand-in for the game's Player: game mode, permission level, main hand and the messages sent to it.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class Player extends Entity {
    public boolean creative;
    public int permission;
    public ItemStack hand = new ItemStack((Item) null, 0);
    public final List<Component> messages = new ArrayList<>();

    public Player(String name, Level level) {
        super(name, level);
    }

    public boolean m_7500_() { return creative; }
    public ItemStack m_21205_() { return hand; }
    public boolean m_20310_(int level) { return permission >= level; }
    /**
     * Stored in a list here; the game's server player sends the message to its client instead.
     */
    public void m_213846_(Component message) { messages.add(message); }
}
