/*
 * Keeps the persistent records (block placements, respawn points, waypoints, deaths and general
 * events) in public static collections and mirrors them to five pretty-printed JSON files in a
 * folder relative to the working directory. init creates the folder and loads every file. After
 * that, writers change a collection directly or through logCommon and logDeath, then call saveAll,
 * which rewrites all five files rather than only the one that changed. loadAll replaces the
 * collection objects themselves, so other code must read them through DataManager and not keep an
 * older reference.
 */
package com.example.forgeprotect.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
    /**
     * One shared instance serves every load and save; pretty printing makes the saved files
     * indented and readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DIR_NAME = "Forgeprotect"; 
    /**
     * Used for every timestamp this class stores; the pattern always yields a 19-character string
     * with a 24-hour clock.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Callers key this by a dimension-plus-position string. A later put for the same block
     * replaces the earlier record, so only the latest placement per key survives.
     */
    public static Map<String, CompactBlockLog> blockLogs = new HashMap<>();
    /**
     * Keyed by player display name; ModEvents keeps each list free of repeated
     * position-and-dimension pairs.
     */
    public static Map<String, List<RespawnEntry>> respawnHistory = new HashMap<>();
    /**
     * Keyed by waypoint name, so adding an existing name overwrites its position.
     */
    public static Map<String, WaypointEntry> waypoints = new HashMap<>();
    public static List<DeathEntry> deathLogs = new ArrayList<>();
    public static List<CommonEntry> commonLogs = new ArrayList<>();

    /**
     * Gson stores fields under their Java names, so renaming p, d, m or b would stop existing
     * BlockLogs.json entries from loading into them.
     */
    public static class CompactBlockLog {
        public String p; public String d; public String m; public String b;
        public CompactBlockLog(String p, String d, String m, String b) {
            this.p = p; this.d = d; this.m = m; this.b = b;
        }
    }

    /**
     * date is left mutable because re-setting a spawn at a known spot refreshes it in place.
     */
    public static class RespawnEntry {
        public String name; public String uuid; public String dim; public String date;
        public int x, y, z;
        public RespawnEntry(String name, String uuid, int x, int y, int z, String dim, String date) {
            this.name = name; this.uuid = uuid; this.x = x; this.y = y; this.z = z; this.dim = dim; this.date = date;
        }
    }
    
    /**
     * Coordinates are doubles so a waypoint keeps the exact standing position, not a rounded block
     * position.
     */
    public static class WaypointEntry {
        public double x, y, z; public String dim;
        public WaypointEntry(double x, double y, double z, String dim) {
            this.x = x; this.y = y; this.z = z; this.dim = dim;
        }
    }

    public static class DeathEntry {
        public String player; public String cause; public String location; public String date;
        public DeathEntry(String player, String cause, String location, String date) {
            this.player = player; this.cause = cause; this.location = location; this.date = date;
        }
    }

    public static class CommonEntry {
        public String type; public String dim; public String desc;
        public int x, y, z; public String date;
        public CommonEntry(String type, String dim, String desc, int x, int y, int z, String date) {
            this.type = type; this.dim = dim; this.desc = desc;
            this.x = x; this.y = y; this.z = z; this.date = date;
        }
    }

    /**
     * FileWriter does not create missing directories, so the folder must exist before the first
     * save. mkdirs simply returns false when it is already there.
     */
    public static void init() {
        new File(DIR_NAME).mkdirs(); 
        loadAll();
    }

    /**
     * Each file is written independently: an IOException on one is printed and the remaining files
     * are still attempted.
     */
    public static void saveAll() {
        saveJson("BlockLogs.json", blockLogs);
        saveJson("RespawnHistory.json", respawnHistory);
        saveJson("Waypoints.json", waypoints);
        saveJson("DeathLogs.json", deathLogs);
        saveJson("CommonLogs.json", commonLogs);
    }
    
    /**
     * The entry is stamped with the current time and the whole data set is saved at once, so a
     * crash right after the call still keeps the entry.
     */
    public static void logCommon(String type, String dim, String desc, int x, int y, int z) {
        commonLogs.add(new CommonEntry(type, dim, desc, x, y, z, DATE_FORMAT.format(new Date())));
        saveAll();
    }

    public static void logDeath(String player, String cause, String loc) {
        deathLogs.add(new DeathEntry(player, cause, loc, DATE_FORMAT.format(new Date())));
        saveAll();
    }

    /**
     * FileWriter truncates the target before Gson writes, and try-with-resources closes it even
     * when writing fails.
     */
    private static void saveJson(String filename, Object data) {
        try (FileWriter writer = new FileWriter(new File(DIR_NAME, filename))) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds fresh default containers, so a missing or unreadable file yields an empty
     * collection and never one shared with another field.
     */
    public static void loadAll() {
        blockLogs = loadJson("BlockLogs.json", new TypeToken<Map<String, CompactBlockLog>>(){}.getType(), new HashMap<>());
        respawnHistory = loadJson("RespawnHistory.json", new TypeToken<Map<String, List<RespawnEntry>>>(){}.getType(), new HashMap<>());
        waypoints = loadJson("Waypoints.json", new TypeToken<Map<String, WaypointEntry>>(){}.getType(), new HashMap<>());
        deathLogs = loadJson("DeathLogs.json", new TypeToken<List<DeathEntry>>(){}.getType(), new ArrayList<>());
        commonLogs = loadJson("CommonLogs.json", new TypeToken<List<CommonEntry>>(){}.getType(), new ArrayList<>());
    }

    /**
     * Returns defaultValue in three cases: the file is missing, Gson returns null (for example an
     * empty file or a literal null), or reading throws. In the last case it first tries to rename
     * the file aside. Any exception counts, including parse errors, not just IOException.
     */
    private static <T> T loadJson(String filename, Type type, T defaultValue) {
        File file = new File(DIR_NAME, filename);
        if (!file.exists()) return defaultValue;
        try (FileReader reader = new FileReader(file)) {
            T result = GSON.fromJson(reader, type);
            return result != null ? result : defaultValue;
        } catch (Exception e) {
            // The unreadable file is kept under another name, so the next save cannot overwrite it.
            File backup = new File(DIR_NAME, filename + "." + System.currentTimeMillis() + ".bak");
            // kept is false when the rename fails, and only a successful rename adds the backup
            // name to the error line.
            boolean kept = file.renameTo(backup);
            System.err.println("Error loading " + filename + ". Using default" + (kept ? "; the file is kept as " + backup.getName() : "") + ".");
            return defaultValue;
        }
    }
}
