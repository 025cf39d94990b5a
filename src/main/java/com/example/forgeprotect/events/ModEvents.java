/*
 * Connects server-side game events to DataManager records and registers the waypoint and inspect
 * commands. A block placement writes both a global log line and a per-block record that a stick
 * right-click later reads back. Deaths, spawn changes and waypoint edits each write their own
 * collection. Detonations go to ExplosionTracker, whose batches this class flushes by calling tick
 * at the end of each server tick. Each handler that changes data calls a save itself, so the files
 * follow each event as it happens.
 */
package com.example.forgeprotect.events;

import com.example.forgeprotect.data.DataManager;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "forgeprotect", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEvents {
    /**
     * Same pattern as DataManager's formatter, so block record times match the other logs.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Runs at the end of every server tick
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event arrives in two phases per tick, so checking END runs the tracker once per
        // tick, not twice.
        if (event.phase == TickEvent.Phase.END) {
            ExplosionTracker.tick();
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (player.m_9236_().f_46443_) return; // Server side only

            DamageSource source = event.getSource();
            String rawId = source.m_19385_();
            // Starts as the raw id, so a source that matches no branch and has a null m_7639_ is
            // logged under its id unchanged.
            String displayCause = rawId;

            // The id checks come before the attacker check, so these labels win even when m_7639_
            // returns an entity.
            if (rawId.equals("genericKill")) {
                displayCause = "Command (/kill)";
            } else if (rawId.equals("outOfWorld")) {
                // Within the outOfWorld case, this comparison between m_20186_ and m_141937_ alone
                // picks which of the two labels is logged.
                if (player.m_20186_() > player.m_9236_().m_141937_()) {
                    displayCause = "Command / Deleted"; 
                } else {
                    displayCause = "Void";
                }
            } else if (source.m_7639_() != null) {
                displayCause = "Killed by " + source.m_7639_().m_7755_().getString();
            }

            // Locale.ROOT keeps the decimal point a period whatever the server locale, giving text
            // such as "(12.3, 64.0, -5.5)" after the dimension id.
            String location = String.format(Locale.ROOT, "%s (%.1f, %.1f, %.1f)", 
                player.m_9236_().m_46472_().m_135782_().toString(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_());

            DataManager.logDeath(player.m_7755_().getString(), displayCause, location);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Returns at once for client-side levels and for placements not made by a player, so
        // neither is recorded.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        
        String blockName = event.getState().m_60734_().m_49954_().getString();
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        BlockPos pos = event.getPos();

        // 1. LOG EVERYTHING (Global History)
        String desc = player.m_7755_().getString() + " placed " + blockName;
        // The global log keeps every placement, even repeated ones at the same spot, unlike
        // blockLogs below.
        DataManager.logCommon("BLOCK_PLACE", dim, desc, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());

        // 2. Record for the stick inspector, keyed by dimension and position string
        String key = dim + " " + pos.m_123344_();
        // The mode is one of two fixed labels, chosen by m_7500_.
        String mode = player.m_7500_() ? "Creative" : "Survival"; 
        // A put for an existing key replaces the older record, so inspection shows only the last
        // player to place a block there.
        DataManager.blockLogs.put(key, new DataManager.CompactBlockLog(
            player.m_7755_().getString(), DATE_FORMAT.format(new Date()), mode, blockName
        ));
        
        DataManager.saveAll();
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().f_46443_) return;
        
        // Used when the explosion reports no exploder. Otherwise the exploder's display name
        // becomes the cause, and ExplosionTracker batches by that text.
        String cause = "Explosion";
        if (event.getExplosion().getExploder() != null) {
            cause = event.getExplosion().getExploder().m_7755_().getString();
        }
        
        String dim = event.getLevel().m_46472_().m_135782_().toString();
        BlockPos center = BlockPos.m_274446_(event.getExplosion().getPosition());

        // Ask the Tracker to add this to a batch
        ExplosionTracker.recordExplosion(dim, center, cause);
    }

    @SubscribeEvent
    public static void onSetSpawn(PlayerSetSpawnEvent event) {
        // A null new spawn leaves the history unchanged and skips the save.
        if (event.getNewSpawn() == null) return;

        Player player = event.getEntity();
        String playerName = player.m_7755_().getString();
        BlockPos pos = event.getNewSpawn();
        String dimension = event.getSpawnLevel().m_135782_().toString();
        String date = DATE_FORMAT.format(new Date());

        // For a player with no history, getOrDefault hands back a new list that is not yet in the
        // map; the put below stores it.
        List<DataManager.RespawnEntry> history = DataManager.respawnHistory.getOrDefault(playerName, new ArrayList<>());
        boolean updated = false;
        
        // Matches on exact block coordinates plus dimension. Example: setting a spawn again at
        // 10,64,-3 in the same dimension only refreshes that entry's date instead of adding a
        // duplicate.
        for (DataManager.RespawnEntry entry : history) {
            if (entry.x == pos.m_123341_() && 
                entry.y == pos.m_123342_() && 
                entry.z == pos.m_123343_() && 
                entry.dim.equals(dimension)) {
                entry.date = date;
                updated = true;
                break;
            }
        }

        if (!updated) {
            DataManager.RespawnEntry newEntry = new DataManager.RespawnEntry(
                playerName, player.m_20149_(), 
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 
                dimension, date
            );
            history.add(newEntry);
        }
        
        // Needed for the first-time case. For an existing player it re-puts the same list object.
        DataManager.respawnHistory.put(playerName, history);
        DataManager.saveAll();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root node, so it gates add, remove and list alike.
        // word() accepts one token without spaces, so waypoint names can't contain spaces.
        event.getDispatcher().register(
            Commands.m_82127_("waypoint")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                    .executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        ServerPlayer player = ctx.getSource().m_81375_();
                        // Re-adding an existing name silently replaces its position and dimension.
                        DataManager.waypoints.put(name, new DataManager.WaypointEntry(
                            player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            player.m_9236_().m_46472_().m_135782_().toString()
                        ));
                        DataManager.saveAll();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Waypoint '" + name + "' added.").m_130940_(ChatFormatting.GREEN), true);
                        return 1;
                    }))
                )
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                    .executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        // Map.remove returns null when the name is absent, so the file is saved
                        // only when something was actually removed.
                        if (DataManager.waypoints.remove(name) != null) {
                            DataManager.saveAll();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Waypoint '" + name + "' removed.").m_130940_(ChatFormatting.RED), true);
                        } else {
                            ctx.getSource().m_81352_(Component.m_237113_("Waypoint not found."));
                        }
                        // Returns 1 even when the name was not found; the failure shows only in
                        // the message.
                        return 1;
                    }))
                )
                .then(Commands.m_82127_("list")
                    .executes(ctx -> {
                        if (DataManager.waypoints.isEmpty()) {
                            ctx.getSource().m_288197_(() -> Component.m_237113_("No waypoints set.").m_130940_(ChatFormatting.GRAY), false);
                            return 1;
                        }
                        ctx.getSource().m_288197_(() -> Component.m_237113_("--- Waypoints ---").m_130940_(ChatFormatting.GOLD), false);
                        
                        // HashMap iteration order is unspecified, so listed waypoints may appear
                        // in any order.
                        for (Map.Entry<String, DataManager.WaypointEntry> entry : DataManager.waypoints.entrySet()) {
                            String name = entry.getKey();
                            DataManager.WaypointEntry wp = entry.getValue();
                            
                            // CLICKABLE TELEPORT COMMAND
                            String tpCommand = String.format(Locale.ROOT, "/execute in %s run tp @s %.2f %.2f %.2f", 
                                wp.dim, wp.x, wp.y, wp.z);
                            
                            // Each line is its own component, so clicking it runs only that
                            // waypoint's teleport command.
                            MutableComponent clickableMsg = Component.m_237113_("- " + name + " [" + wp.dim + "]")
                                .m_130938_(style -> style
                                    .m_131140_(ChatFormatting.GREEN)
                                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tpCommand))
                                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to Teleport"))));
                                    
                            ctx.getSource().m_288197_(() -> clickableMsg, false);
                        }
                        return 1;
                    })
                )
        );
        
        event.getDispatcher().register(
            Commands.m_82127_("inspect")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> {
                    // Takes no arguments and looks nothing up; the inspecting itself happens in
                    // onRightClickBlock.
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Use a Stick (Right-Click) on a block to inspect it.").m_130940_(ChatFormatting.YELLOW), false);
                    return 1;
                })
        );
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_) return;
        // Only the main-hand event is handled, so one click gives a single reply, not one per
        // hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        
        // TRIGGER: Must be Using a STICK and be OP (Level 2)
        if (player.m_21205_().m_41720_() == Items.f_42398_ && player.m_20310_(2)) {
            BlockPos pos = event.getPos();
            // Built exactly like the key in onBlockPlace; the lookup only finds records if both
            // stay the same.
            String key = event.getLevel().m_46472_().m_135782_().toString() + " " + pos.m_123344_();
            DataManager.CompactBlockLog log = DataManager.blockLogs.get(key);
            
            MutableComponent msg = Component.m_237113_("[Inspect] ").m_130940_(ChatFormatting.YELLOW);
            // The labels show how the record's fields are read: b is the block, p the placer, m
            // the mode and d the time.
            if (log != null) {
                msg.m_7220_(Component.m_237113_("Block: ").m_130940_(ChatFormatting.WHITE));
                msg.m_7220_(Component.m_237113_(log.b).m_130940_(ChatFormatting.AQUA));
                msg.m_7220_(Component.m_237113_(" | By: ").m_130940_(ChatFormatting.WHITE));
                msg.m_7220_(Component.m_237113_(log.p).m_130940_(ChatFormatting.GREEN));
                msg.m_7220_(Component.m_237113_(" | Mode: ").m_130940_(ChatFormatting.WHITE));
                msg.m_7220_(Component.m_237113_(log.m).m_130940_(ChatFormatting.GOLD));
                msg.m_7220_(Component.m_237113_(" | Time: ").m_130940_(ChatFormatting.WHITE));
                msg.m_7220_(Component.m_237113_(log.d).m_130940_(ChatFormatting.GRAY));
            } else {
                // Shown whenever no record exists for this key, whatever the reason.
                msg.m_7220_(Component.m_237113_("No history (Original World Gen).").m_130940_(ChatFormatting.WHITE));
            }
            
            player.m_213846_(msg);
            // Cancelling keeps the stick click from going on to the block's normal interaction
            // after the report is sent.
            event.setCanceled(true); 
        }
    }
}
