/*
 * Counts what each online player picks up, tosses, crafts and places, and appends those counts as
 * JSON records to one file per player. Forge event handlers feed a shared ConcurrentHashMap of
 * session logs keyed by player UUID, and getSession creates a session on a player's first tracked
 * event. Every FLUSH_INTERVAL_TICKS server ticks, flushAllLogs writes each non-empty session and
 * resets its counters. On logout the player's session is written once more and then removed. Files
 * are written through CompletableFuture, off the thread that builds the record.
 */
package com.example.forgeprotect.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber
public class InventoryTracker {

    private static final String TARGET_FOLDER_NAME = "Inventory";
    /**
     * At the standard 20 ticks per second, 1200 ticks means one flush per minute.
     */
    private static final int FLUSH_INTERVAL_TICKS = 20 * 60;

    /**
     * Entries live from a player's first tracked event until logout, and are shared by the event
     * handlers and the flush path.
     */
    private static final Map<UUID, PlayerSessionLog> sessionLogs = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Counts 0 to 1200 and then restarts at 0, advancing once per server tick.
     */
    private static int tickCounter = 0;

    /**
     * Holds one player's totals since startTime, with each map going from a short item key to a
     * summed count. TreeMap keeps the keys sorted, so each JSON category lists items
     * alphabetically.
     */
    private static class PlayerSessionLog {
        String playerName;
        long startTime;

        Map<String, Integer> pickedUp = new TreeMap<>();
        Map<String, Integer> dropped = new TreeMap<>();
        Map<String, Integer> crafted = new TreeMap<>();
        Map<String, Integer> placed = new TreeMap<>();

        public PlayerSessionLog(String name) {
            this.playerName = name;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Adds count to the key's running total. For example, rawId "block.minecraft.stone" gives
         * key "stone", and if dropped already holds stone=3, tossing a stack of 5 makes it 8. An
         * id with no dot gives lastIndexOf -1, so substring(0) keeps the whole id.
         */
        void add(Map<String, Integer> map, ItemStack stack, int count) {
            // Stacks for which m_41619_ returns true add nothing.
            if (stack.m_41619_()) return;
            String rawId = stack.m_41778_();
            // Ключ — последняя часть идентификатора описания после точки
            String key = rawId.substring(rawId.lastIndexOf('.') + 1);
            map.put(key, map.getOrDefault(key, 0) + count);
        }

        boolean isEmpty() {
            return pickedUp.isEmpty() && dropped.isEmpty() && crafted.isEmpty() && placed.isEmpty();
        }

        // Легкий сброс данных вместо удаления
        void reset() {
            pickedUp.clear();
            dropped.clear();
            crafted.clear();
            placed.clear();
            // Restarting startTime makes the next record's duration_seconds measure only the time
            // since this flush.
            this.startTime = System.currentTimeMillis();
        }
    }

    @SubscribeEvent
    public static void onPickup(PlayerEvent.ItemPickupEvent event) {
        // Fired once, after the pickup, with only the items that went into the inventory.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Both getSession calls return the same object, because computeIfAbsent creates the
            // session only once.
            getSession(player).add(getSession(player).pickedUp, event.getStack(), event.getStack().m_41613_());
        }
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            getSession(player).add(getSession(player).dropped, event.getEntity().m_32055_(), event.getEntity().m_32055_().m_41613_());
        }
    }

    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            getSession(player).add(getSession(player).crafted, event.getCrafting(), event.getCrafting().m_41613_());
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Wrapping the placed block in an ItemStack lets the same key derivation apply, and
            // each placement counts as 1.
            ItemStack stack = new ItemStack(event.getPlacedBlock().m_60734_());
            getSession(player).add(getSession(player).placed, stack, 1);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Checking only the END phase keeps the counter from advancing twice per tick.
        if (event.phase == TickEvent.Phase.END) {
            tickCounter++;
            if (tickCounter >= FLUSH_INTERVAL_TICKS) {
                flushAllLogs();
                tickCounter = 0;
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            flushPlayerLog(player.m_20148_(), true);
        }
    }

    private static PlayerSessionLog getSession(ServerPlayer player) {
        // The name is read once, when the session is created, and every record from this session
        // is filed under it.
        return sessionLogs.computeIfAbsent(player.m_20148_(), k -> new PlayerSessionLog(player.m_7755_().getString()));
    }

    private static void flushAllLogs() {
        // Iterates over a snapshot of the keys, so sessions created during the loop wait for the
        // next interval.
        for (UUID uuid : new ArrayList<>(sessionLogs.keySet())) {
            flushPlayerLog(uuid, false);
        }
    }

    private static void flushPlayerLog(UUID uuid, boolean removeSession) {
        PlayerSessionLog log = sessionLogs.get(uuid);
        // An empty session writes no record, but on logout it is still removed from the map.
        if (log == null || log.isEmpty()) {
            if (removeSession) sessionLogs.remove(uuid);
            return;
        }

        JsonObject entry = new JsonObject();
        entry.addProperty("timestamp", DATE_FORMAT.format(new Date()));
        // For example, a startTime 90 500 ms in the past gives 90, because integer division
        // truncates.
        entry.addProperty("duration_seconds", (System.currentTimeMillis() - log.startTime) / 1000);

        // Empty categories are left out, so a record only has keys for actions that actually
        // happened.
        if (!log.pickedUp.isEmpty()) entry.add("ITEMS_PICKED_UP", GSON.toJsonTree(log.pickedUp));
        if (!log.dropped.isEmpty()) entry.add("ITEMS_DROPPED", GSON.toJsonTree(log.dropped));
        if (!log.crafted.isEmpty()) entry.add("ITEMS_CRAFTED", GSON.toJsonTree(log.crafted));
        if (!log.placed.isEmpty()) entry.add("BLOCKS_PLACED", GSON.toJsonTree(log.placed));

        writeLogAsync(entry, log.playerName);

        // Если игрок вышел - удаляем. Если это таймер - просто чистим коллекции
        if (removeSession) {
            sessionLogs.remove(uuid);
        } else {
            log.reset();
        }
    }

    private static void writeLogAsync(JsonObject logEntry, String playerName) {
        // Один файл на игрока - по имени игрока с расширением .json
        final String safeFileName = playerName.replaceAll("[^a-zA-Z0-9._-]", "_") + ".json";

        CompletableFuture.runAsync(() -> {
            try {
                Path dirPath = FMLPaths.GAMEDIR.get().resolve(TARGET_FOLDER_NAME);
                // The folder is created under the game directory on the first write.
                if (!Files.exists(dirPath)) {
                    Files.createDirectories(dirPath);
                }

                File file = dirPath.resolve(safeFileName).toFile();

                // Открываем файл в режиме Append (true), чтобы дозаписать данные без перезаписи всего файла
                try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                    out.println(GSON.toJson(logEntry));
                    out.println(","); // Разделитель между записями
                }

            } catch (IOException e) {
                // A failed write is only printed, and the record is not kept because its session
                // was already reset or removed.
                e.printStackTrace();
            }
        });
    }
}
