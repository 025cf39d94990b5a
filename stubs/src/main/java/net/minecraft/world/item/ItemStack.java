// Stand-in for the game's ItemStack: a count of one item; no item or no count is empty.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Block block) {
        this(Items.get(block.id), 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return item; }
    public boolean m_41619_() { return item == null || count <= 0; }
    public String m_41778_() { return item.descriptionId; }
    public int m_41613_() { return count; }
}
