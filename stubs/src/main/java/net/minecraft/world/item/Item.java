// Stand-in for the game's Item: one instance per id, made by Items.get.
package net.minecraft.world.item;

public class Item {
    final String descriptionId;

    Item(String descriptionId) {
        this.descriptionId = descriptionId;
    }
}
