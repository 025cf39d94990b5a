// Stand-in for the game's Items registry: f_42398_ is the stick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();
    public static final Item f_42398_ = get("stick");

    public static Item get(String id) {
        return BY_ID.computeIfAbsent(id, key -> new Item("item.minecraft." + key));
    }
}
