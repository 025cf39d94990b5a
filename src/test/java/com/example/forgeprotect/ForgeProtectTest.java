/*
 * Exercises the mod end to end through its event handlers and commands, checking the JSON files it
 * writes under Forgeprotect and Inventory, the static collections in DataManager and the chat
 * lines players receive. registerMod runs once: it registers ModEvents and InventoryTracker on the
 * shared BUS and posts RegisterCommandsEvent so the mod's commands land in COMMANDS. Before every
 * test startMod empties both data folders and constructs ForgeProtect, so DataManager starts from
 * no files. Each static helper builds one game object or posts one event, and read waits for the
 * common ForkJoinPool to go quiet before reading a file.
 */
package com.example.forgeprotect;

import static org.junit.jupiter.api.Assertions.*;

import com.example.forgeprotect.data.DataManager;
import com.example.forgeprotect.events.ModEvents;
import com.example.forgeprotect.logging.InventoryTracker;
import com.mojang.brigadier.CommandDispatcher;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.EventBus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ForgeProtectTest {
    /**
     * Lives for the whole test class, so the handlers registered once in registerMod serve every
     * test.
     */
    static final EventBus BUS = new EventBus();
    static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    /**
     * Two dimensions with distinct ids let tests check that block logs, waypoints and explosion
     * batches are keyed by dimension.
     */
    static final Level OVERWORLD = new Level("minecraft:overworld"), NETHER = new Level("minecraft:the_nether");

    @BeforeAll
    static void registerMod() {
        // The expectations below use points, such as 10.46 in the waypoint command and 12.5 in the
        // death location, so a number formatted with the default locale would come out as 10,46 or
        // 12,5 and fail.
        Locale.setDefault(Locale.GERMANY); // decimal commas must not reach logs or commands
        BUS.register(ModEvents.class);
        BUS.register(InventoryTracker.class);
        // Must follow the two register calls so the mod's listener for this event is already
        // present to add its command trees to COMMANDS.
        BUS.post(new RegisterCommandsEvent(COMMANDS));
    }

    @BeforeEach
    void startMod() throws IOException {
        // Runs before the mod is constructed so DataManager finds no saved files; tests such as
        // deathCausesAreLabelled count whole lists and rely on starting empty. listFiles gives
        // null while a folder does not exist yet, hence the empty-array fallback, and Files.delete
        // would throw on a non-empty subfolder.
        for (String dir : new String[] {"Forgeprotect", "Inventory"}) {
            File[] files = new File(dir).listFiles();
            for (File file : files == null ? new File[0] : files) Files.delete(file.toPath());
        }
        new ForgeProtect();
    }

    /**
     * Permission 2 is the level the commands and the inspect click need, as
     * commandsAndStickNeedPermissionLevelTwo checks with 1 and 2; y 64 gives the 64 seen in the
     * expected death and waypoint coordinates.
     */
    static ServerPlayer player(String name, int permission) {
        ServerPlayer player = new ServerPlayer(name, OVERWORLD);
        player.permission = permission;
        player.y = 64;
        return player;
    }

    static String read(String path) throws IOException {
        // Waits at most five seconds for tasks on the common pool, so any file writes run there
        // have finished; on timeout it reads whatever is on disk rather than failing here.
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
        return Files.readString(Path.of(path));
    }

    static List<String> messages(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).collect(Collectors.toList());
    }

    static void place(ServerPlayer player, String block, int x, int y, int z) {
        BUS.post(new BlockEvent.EntityPlaceEvent(player, new BlockPos(x, y, z), new BlockState(new Block(block))));
    }

    static boolean use(ServerPlayer player, InteractionHand hand, int x, int y, int z) {
        // Returns the result of BUS.post, which the tests expect true only when a permission 2
        // player holding Items.f_42398_ clicks with the main hand.
        return BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, new BlockPos(x, y, z)));
    }

    static void command(ServerPlayer player, String line) {
        // An unknown command, or one whose requires check fails for this player, throws
        // IllegalArgumentException from the dispatcher instead of sending a message.
        COMMANDS.execute(line, new CommandSourceStack(player));
    }

    static void die(ServerPlayer player, String id, Entity attacker) {
        BUS.post(new LivingDeathEvent(player, new DamageSource(id, attacker)));
    }

    static void explode(Level level, String exploder, double x, double y, double z) {
        // A null exploder gives an explosion with no source entity, which the batching test
        // expects logged under the name Explosion.
        BUS.post(new ExplosionEvent.Detonate(level, new Explosion(exploder == null ? null : new Entity(exploder, level), new Vec3(x, y, z))));
    }

    static void tick(TickEvent.Phase phase) {
        BUS.post(new TickEvent.ServerTickEvent(phase));
    }

    static void spawn(ServerPlayer player, BlockPos pos) {
        // The spawn dimension is always the overworld, whatever level the player is in.
        BUS.post(new PlayerSetSpawnEvent(player, OVERWORLD.m_46472_(), pos));
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(Items.get(id), count);
    }

    @Test
    void placedBlockIsLogged() throws IOException {
        ServerPlayer builder = player("Builder", 0);
        builder.creative = true;
        place(builder, "oak_planks", 1, 64, 2);
        place(player("Miner", 0), "stone", 3, 60, -4);
        String common = read("Forgeprotect/CommonLogs.json"), blocks = read("Forgeprotect/BlockLogs.json");
        // The block id oak_planks appears as Oak Planks both in the common description and in the
        // b field.
        assertTrue(common.contains("\"type\": \"BLOCK_PLACE\"") && common.contains("\"desc\": \"Builder placed Oak Planks\""), common);
        // Entries are keyed by dimension id plus x, y, z; m follows the creative flag, so Builder
        // is Creative and Miner, left at the default, is Survival.
        assertTrue(blocks.matches("(?s).*\"minecraft:overworld 1, 64, 2\": \\{\\s*\"p\": \"Builder\".*\"m\": \"Creative\",\\s*\"b\": \"Oak Planks\".*"), blocks);
        assertTrue(blocks.matches("(?s).*\"minecraft:overworld 3, 60, -4\": \\{\\s*\"p\": \"Miner\".*\"m\": \"Survival\".*"), blocks);
    }

    @Test
    void stickShowsBlockHistory() {
        ServerPlayer op = player("Op", 2);
        place(op, "stone", 1, 64, 2);
        ServerPlayer other = player("Other", 0);
        // Same coordinates in the Nether: inspecting 1, 64, 2 in the overworld must still show
        // only Op's stone, so the lookup key has to include the dimension.
        other.level = NETHER;
        place(other, "netherrack", 1, 64, 2);
        op.hand = new ItemStack(Items.f_42398_, 1);
        assertTrue(use(op, InteractionHand.MAIN_HAND, 1, 64, 2));
        assertEquals(1, op.messages.size());
        // The time part must be a full date and a 24-hour time with seconds.
        assertTrue(op.messages.get(0).getString().matches(
            "\\[Inspect] Block: Stone \\| By: Op \\| Mode: Survival \\| Time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), messages(op).toString());
    }

    @Test
    void inspectCommandExplainsTheStick() {
        ServerPlayer op = player("Op", 2);
        command(op, "inspect");
        assertEquals(List.of("Use a Stick (Right-Click) on a block to inspect it."), messages(op));
    }

    @Test
    void waypointsAreAddedListedAndRemoved() throws IOException {
        ServerPlayer op = player("Op", 2);
        op.level = NETHER;
        // x 10.456 is rounded to two decimals in the click command, giving 10.46, while y 64 and z
        // -3 print as 64.00 and -3.00.
        op.x = 10.456;
        op.z = -3;
        command(op, "waypoint add home");
        assertTrue(read("Forgeprotect/Waypoints.json").contains("\"home\""));
        command(op, "waypoint list");
        command(op, "waypoint remove home");
        // The list header and each entry arrive as separate messages, so the entry is index 2 and
        // names its dimension in brackets.
        assertEquals(List.of("Waypoint 'home' added.", "--- Waypoints ---", "- home [minecraft:the_nether]", "Waypoint 'home' removed."), messages(op));
        MutableComponent entry = (MutableComponent) op.messages.get(2);
        assertEquals("/execute in minecraft:the_nether run tp @s 10.46 64.00 -3.00", entry.style.click.value);
        // After removal the name is gone from the saved file, not only from memory.
        assertFalse(read("Forgeprotect/Waypoints.json").contains("home"));
    }

    @Test
    void deathIsLogged() throws IOException {
        ServerPlayer player = player("Steve", 0);
        // x 12.46 is written with one decimal as 12.5; genericKill with no attacker is labelled as
        // the kill command.
        player.x = 12.46;
        player.z = -1;
        die(player, "genericKill", null);
        String deaths = read("Forgeprotect/DeathLogs.json");
        assertTrue(deaths.contains("\"cause\": \"Command (/kill)\"") && deaths.contains("\"location\": \"minecraft:overworld (12.5, 64.0, -1.0)\""), deaths);
    }

    @Test
    void explosionIsLoggedAfterTwoQuietSeconds() throws Exception {
        explode(OVERWORLD, "Creeper", 10.5, 64, 9.5);
        // An END tick right after the blast writes nothing, as fewer than two quiet seconds have
        // passed.
        tick(TickEvent.Phase.END);
        assertTrue(DataManager.commonLogs.isEmpty());
        Thread.sleep(2100);
        // Only the END phase flushes: after 2.1 quiet seconds a START tick still leaves the log
        // empty.
        tick(TickEvent.Phase.START);
        assertTrue(DataManager.commonLogs.isEmpty());
        tick(TickEvent.Phase.END);
        String common = read("Forgeprotect/CommonLogs.json");
        // Counting occurrences of EXPLOSION proves exactly one entry; the position 10.5, 64, 9.5
        // is floored to 10,64,9 in the description.
        assertEquals(1, common.split("EXPLOSION").length - 1, common);
        assertTrue(common.contains("\"desc\": \"1x Creeper exploded at 10,64,9\""), common);
    }

    @Test
    void spawnIsLogged() throws IOException {
        // The file maps the player name to a list of spawn points with separate x, y and z fields.
        spawn(player("Steve", 0), new BlockPos(5, 70, -5));
        String history = read("Forgeprotect/RespawnHistory.json");
        assertTrue(history.matches("(?s)\\{\\s*\"Steve\": \\[.*\"x\": 5,\\s*\"y\": 70,\\s*\"z\": -5.*"), history);
    }

    @Test
    void inventoryIsWrittenEachMinuteAndOnLogout() throws IOException {
        ServerPlayer player = player("Trader", 0);
        BUS.post(new PlayerEvent.ItemPickupEvent(player, stack("diamond", 3)));
        BUS.post(new ItemTossEvent(new ItemEntity(stack("dirt", 2)), player));
        BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack("torch", 4)));
        place(player, "stone", 0, 64, 0);
        place(player, "stone", 1, 64, 0);
        // 1200 END ticks make one minute at 20 ticks a second, enough for exactly one periodic
        // snapshot.
        for (int i = 0; i < 1200; i++) tick(TickEvent.Phase.END);
        String log = read("Inventory/Trader.json");
        // Each snapshot holds a timestamp and per-category counts in the order picked up, dropped,
        // crafted, blocks placed; the two stone placements add up to 2, and the trailing comma
        // shows snapshots are appended one after another rather than written as a JSON array.
        assertTrue(log.matches("(?s)\\{\\s*\"timestamp\".*\"ITEMS_PICKED_UP\": \\{\\s*\"diamond\": 3\\s*},\\s*\"ITEMS_DROPPED\": \\{\\s*\"dirt\": 2\\s*},"
            + "\\s*\"ITEMS_CRAFTED\": \\{\\s*\"torch\": 4\\s*},\\s*\"BLOCKS_PLACED\": \\{\\s*\"stone\": 2\\s*}\\s*}\\s*,\\s*"), log);
        // Logging out writes a second snapshot holding only the apple, so the counts were cleared
        // after the first write.
        BUS.post(new PlayerEvent.ItemPickupEvent(player, stack("apple", 1)));
        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        log = read("Inventory/Trader.json");
        assertEquals(2, log.split("timestamp").length - 1, log);
        assertTrue(log.matches("(?s).*\"ITEMS_PICKED_UP\": \\{\\s*\"apple\": 1\\s*}\\s*}\\s*,\\s*"), log);
    }

    @Test
    void savedDataIsLoadedAgainOnRestart() {
        ServerPlayer op = player("Op", 2);
        // Fills all five collections, then constructs the mod again without deleting any file, so
        // each value checked below must come back from disk.
        place(op, "stone", 1, 2, 3);
        spawn(op, new BlockPos(4, 5, 6));
        command(op, "waypoint add home");
        die(op, "lava", null);
        new ForgeProtect();
        assertEquals("Stone", DataManager.blockLogs.get("minecraft:overworld 1, 2, 3").b);
        assertEquals(6, DataManager.respawnHistory.get("Op").get(0).z);
        assertEquals(64.0, DataManager.waypoints.get("home").y);
        assertEquals("lava", DataManager.deathLogs.get(0).cause);
        assertEquals("Op placed Stone", DataManager.commonLogs.get(0).desc);
    }

    @Test
    void commandsAndStickNeedPermissionLevelTwo() {
        ServerPlayer guest = player("Guest", 1), op = player("Op", 2);
        for (String line : new String[] {"inspect", "waypoint list", "waypoint add home"}) {
            // Permission 1 is below the requirement, so each of these lines fails inside the
            // dispatcher.
            assertThrows(IllegalArgumentException.class, () -> command(guest, line), line);
        }
        place(op, "stone", 0, 64, 0);
        guest.hand = new ItemStack(Items.f_42398_, 1);
        // Each click below must be ignored: Guest holds Items.f_42398_ at permission 1, Op holds
        // stone, then Op holds Items.f_42398_ but clicks with the off hand; none may send chat.
        op.hand = stack("stone", 1);
        assertFalse(use(guest, InteractionHand.MAIN_HAND, 0, 64, 0));
        assertFalse(use(op, InteractionHand.MAIN_HAND, 0, 64, 0));
        op.hand = new ItemStack(Items.f_42398_, 1);
        assertFalse(use(op, InteractionHand.OFF_HAND, 0, 64, 0));
        assertTrue(guest.messages.isEmpty() && op.messages.isEmpty());
    }

    @Test
    void missingDataIsReported() {
        ServerPlayer op = player("Op", 2);
        op.hand = new ItemStack(Items.f_42398_, 1);
        // A spot with no record still counts as handled and gets the no-history reply.
        assertTrue(use(op, InteractionHand.MAIN_HAND, 7, 7, 7));
        // Removing an unknown name and listing an empty set each answer with a message instead of
        // throwing.
        command(op, "waypoint remove nowhere");
        command(op, "waypoint list");
        assertEquals(List.of("[Inspect] No history (Original World Gen).", "Waypoint not found.", "No waypoints set."), messages(op));
    }

    @Test
    void deathCausesAreLabelled() {
        ServerPlayer player = player("Steve", 0);
        // outOfWorld is labelled by height: at y 64 it reads Command / Deleted, at y -65 Void. A
        // mob source names its attacker, and an id with no label of its own, drown, is stored
        // unchanged.
        die(player, "outOfWorld", null);
        player.y = -65;
        die(player, "outOfWorld", null);
        die(player, "mob", new Entity("Zombie", OVERWORLD));
        die(player, "drown", null);
        assertEquals(List.of("Command / Deleted", "Void", "Killed by Zombie", "drown"),
            DataManager.deathLogs.stream().map(death -> death.cause).collect(Collectors.toList()));
    }

    @Test
    void explosionsAreBatchedByCauseDimensionAndDistance() throws Exception {
        // The three nearby overworld Creepers merge into one 3x entry placed at the lowest corner
        // -2,60,0, with an area from there to 5,66,3. The null exploder, the Nether blast and the
        // one at x 18 each form their own batch, and entries come out in the order their batches
        // began.
        explode(OVERWORLD, "Creeper", 0, 64, 0);
        explode(OVERWORLD, "Creeper", 5, 66, 3);
        explode(OVERWORLD, "Creeper", -2, 60, 0);
        explode(OVERWORLD, null, 0, 64, 0);
        explode(NETHER, "Creeper", 0, 64, 0);
        explode(OVERWORLD, "Creeper", 18, 64, 0);
        Thread.sleep(2100);
        tick(TickEvent.Phase.END);
        assertEquals(List.of(
            "minecraft:overworld -2,60,0 3x Creeper exploded (Area: -2,60,0 to 5,66,3)",
            "minecraft:overworld 0,64,0 1x Explosion exploded at 0,64,0",
            "minecraft:the_nether 0,64,0 1x Creeper exploded at 0,64,0",
            "minecraft:overworld 18,64,0 1x Creeper exploded at 18,64,0"),
            DataManager.commonLogs.stream().map(e -> e.dim + " " + e.x + "," + e.y + "," + e.z + " " + e.desc).collect(Collectors.toList()));
    }

    @Test
    void sameSpawnIsRefreshedAndClearedSpawnIsSkipped() {
        ServerPlayer player = player("Steve", 0);
        spawn(player, new BlockPos(1, 64, 1));
        // The date is overwritten so the next identical spawn can be seen refreshing it.
        DataManager.respawnHistory.get("Steve").get(0).date = "old";
        spawn(player, new BlockPos(1, 64, 1));
        // A null position clears the spawn and must add no entry.
        spawn(player, null);
        List<DataManager.RespawnEntry> history = DataManager.respawnHistory.get("Steve");
        // Setting the same position again refreshes the existing entry instead of appending a
        // second one.
        assertEquals(1, history.size());
        assertNotEquals("old", history.get(0).date);
    }

    @Test
    void inventoryFilesAreSkippedWhenEmptyAndNamedSafely() throws IOException {
        ServerPlayer idle = player("Idle", 0), odd = player("Bad Name/x", 0);
        // A zero count of air leaves Idle nothing to write, so its logout creates no file.
        BUS.post(new PlayerEvent.ItemPickupEvent(idle, stack("air", 0)));
        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(idle));
        BUS.post(new PlayerEvent.ItemPickupEvent(odd, stack("apple", 1)));
        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(odd));
        // The space and slash in Bad Name/x become underscores in the file name, keeping the file
        // inside Inventory.
        assertTrue(read("Inventory/Bad_Name_x.json").contains("\"apple\": 1"));
        assertEquals(List.of("Bad_Name_x.json"), List.of(new File("Inventory").list()));
    }

    @Test
    void emptyOrCorruptDataFilesLoadEmptyAndCorruptOnesAreKept() throws IOException {
        // An empty file and text that is not JSON must both load as empty collections rather than
        // stop construction.
        Files.writeString(Path.of("Forgeprotect/BlockLogs.json"), "");
        Files.writeString(Path.of("Forgeprotect/Waypoints.json"), "{not json");
        new ForgeProtect();
        assertTrue(DataManager.blockLogs.isEmpty() && DataManager.waypoints.isEmpty());
        DataManager.saveAll();
        // saveAll keeps the unreadable Waypoints.json under a name starting Waypoints.json. and
        // ending .bak with its text unchanged; if no such file exists, kept[0] throws and the test
        // fails.
        File[] kept = new File("Forgeprotect").listFiles((dir, name) -> name.startsWith("Waypoints.json.") && name.endsWith(".bak"));
        assertEquals("{not json", Files.readString(kept[0].toPath()));
    }
}
