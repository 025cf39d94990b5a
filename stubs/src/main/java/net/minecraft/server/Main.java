// Stand-in for the dedicated game server with its mod loader: loads the mods in ./mods, ticks 20 times a second and turns typed lines into the game's events.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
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
import net.minecraftforge.fml.common.Mod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Unlike the game's server there is no world, network or save here: each console line acts as the
 * player it names, or is op or explode, and chat sent to players is printed and then cleared.
 */
public class Main {
    private static final String OVERWORLD = "minecraft:overworld";
    private static final EventBus BUS = new EventBus();
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    private static final Map<String, ServerPlayer> PLAYERS = new LinkedHashMap<>();
    private static final Map<String, Level> LEVELS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        loadMods();
        BUS.post(new RegisterCommandsEvent(COMMANDS));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    stop();
                    return;
                }
                if (!line.isEmpty()) run(line);
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    private static void loadMods() throws Exception {
        File[] jars = new File("mods").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File file : jars == null ? new File[0] : jars) {
            try (JarFile jar = new JarFile(file)) {
                if (jar.getEntry("META-INF/mods.toml") == null) continue;
                ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Main.class.getClassLoader());
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (!name.endsWith(".class")) continue;
                    Class<?> type = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                    if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
                    if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) BUS.register(type);
                }
            }
        }
    }

    private static void run(String line) {
        String[] words = line.split(" +");
        try {
            if (words[0].equals("op")) {
                player(words[1]).permission = 4;
            } else if (words[0].equals("explode")) {
                Level level = level(OVERWORLD);
                Entity exploder = words.length > 4 ? new Entity(words[4], level) : null;
                BUS.post(new ExplosionEvent.Detonate(level, new Explosion(exploder, new Vec3(
                    Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])))));
            } else {
                act(player(words[0]), words, line.substring(words[0].length()).trim());
            }
        } catch (RuntimeException e) {
            System.out.println("[" + words[0] + "] Unknown or incomplete command");
        }
        for (ServerPlayer player : PLAYERS.values()) {
            for (Component message : player.messages) {
                System.out.println("[" + player.m_7755_().getString() + "] " + message.getString() + clicks(message));
            }
            player.messages.clear();
        }
    }

    private static void act(ServerPlayer player, String[] words, String rest) {
        if (rest.startsWith("/")) {
            COMMANDS.execute(rest.substring(1), new CommandSourceStack(player));
            return;
        }
        switch (words[1]) {
            case "tp" -> {
                player.x = Double.parseDouble(words[2]);
                player.y = Double.parseDouble(words[3]);
                player.z = Double.parseDouble(words[4]);
                player.level = level(words.length > 5 ? words[5] : OVERWORLD);
            }
            case "gamemode" -> player.creative = switch (words[2]) {
                case "creative" -> true;
                case "survival" -> false;
                default -> throw new IllegalArgumentException(words[2]);
            };
            case "hold" -> player.hand = new ItemStack(Items.get(words[2]), 1);
            case "place" -> BUS.post(new BlockEvent.EntityPlaceEvent(player, pos(words, 3), new BlockState(new Block(words[2]))));
            case "use" -> {
                if (!BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(words, 2)))) {
                    BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.OFF_HAND, pos(words, 2)));
                }
            }
            case "spawn" -> {
                boolean clear = words[2].equals("clear");
                Level level = clear ? player.level : level(words.length > 5 ? words[5] : OVERWORLD);
                BUS.post(new PlayerSetSpawnEvent(player, level.m_46472_(), clear ? null : pos(words, 2)));
            }
            case "die" -> BUS.post(new LivingDeathEvent(player,
                new DamageSource(words[2], words.length > 3 ? new Entity(words[3], player.level) : null)));
            case "pickup" -> BUS.post(new PlayerEvent.ItemPickupEvent(player, stack(words)));
            case "toss" -> BUS.post(new ItemTossEvent(new ItemEntity(stack(words)), player));
            case "craft" -> BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack(words)));
            case "logout" -> {
                BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                PLAYERS.remove(words[0]);
            }
            default -> throw new IllegalArgumentException(words[1]);
        }
    }

    private static ServerPlayer player(String name) {
        return PLAYERS.computeIfAbsent(name, key -> {
            // New players appear at height 64 in the overworld, not at a world spawn point as in
            // the game.
            ServerPlayer player = new ServerPlayer(key, level(OVERWORLD));
            player.y = 64;
            return player;
        });
    }

    private static Level level(String dimension) {
        return LEVELS.computeIfAbsent(dimension, Level::new);
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static ItemStack stack(String[] words) {
        return new ItemStack(Items.get(words[2]), Integer.parseInt(words[3]));
    }

    private static String clicks(Component component) {
        if (!(component instanceof MutableComponent mutable)) return "";
        StringBuilder clicks = new StringBuilder();
        if (mutable.style.click != null) clicks.append(" [click: ").append(mutable.style.click.value).append("]");
        mutable.siblings.forEach(sibling -> clicks.append(clicks(sibling)));
        return clicks.toString();
    }

    private static void stop() {
        for (ServerPlayer player : PLAYERS.values()) BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }
}
