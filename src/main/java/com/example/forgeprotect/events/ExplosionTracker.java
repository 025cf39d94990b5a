/*
 * Merges explosions that share a dimension and cause and happen close together in space and time
 * into one summary record. ModEvents passes each detonation to recordExplosion, which extends the
 * first open batch that accepts it or opens a new one. tick, run once per server tick, closes each
 * batch idle for more than two seconds and writes a single EXPLOSION entry for it through
 * DataManager.logCommon. Both methods share the one static batch list.
 */
package com.example.forgeprotect.events;

import com.example.forgeprotect.data.DataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

public class ExplosionTracker {
    /**
     * Order matters: recordExplosion stops at the first batch that accepts an explosion, even if a
     * later one would also fit.
     */
    private static final List<Batch> activeBatches = new ArrayList<>();

    public static void recordExplosion(String dimension, BlockPos pos, String cause) {
        long now = System.currentTimeMillis();
        boolean added = false;

        // Example: with a batch whose minX is 100, an explosion at 115 within two seconds merges
        // and widens the bounds to 100..115. One at 125 gives a distance of 25, which is not below
        // 20, so it opens a new batch.
        for (Batch batch : activeBatches) {
            if (batch.canMerge(dimension, pos, cause, now)) {
                batch.add(pos, now);
                added = true;
                break;
            }
        }

        if (!added) {
            activeBatches.add(new Batch(dimension, pos, cause, now));
        }
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        // The iterator's remove lets finished batches be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Batch> it = activeBatches.iterator();
        
        while (it.hasNext()) {
            Batch batch = it.next();
            // 2 Second timer expired
            if (now - batch.lastTime > 2000) {
                flush(batch);
                it.remove();
            }
        }
    }

    private static void flush(Batch batch) {
        String message;
        
        // A single explosion keeps equal min and max values, so only one point is printed. Merged
        // ones print the whole bounding box.
        if (batch.count > 1) {
            message = String.format("%dx %s exploded (Area: %d,%d,%d to %d,%d,%d)", 
                batch.count, batch.cause, 
                batch.minX, batch.minY, batch.minZ,
                batch.maxX, batch.maxY, batch.maxZ);
        } else {
            message = String.format("1x %s exploded at %d,%d,%d", 
                batch.cause, batch.minX, batch.minY, batch.minZ);
        }
        
        // The entry's coordinates are always the box's minimum corner, whatever the batch size.
        DataManager.logCommon("EXPLOSION", batch.dimension, message, batch.minX, batch.minY, batch.minZ);
    }

    // Internal Class to track a bundle of explosions
    private static class Batch {
        String dimension;
        String cause;
        /**
         * Always set to 1 by the constructor, and only ever grows after that.
         */
        int count = 0;
        long lastTime;
        int minX, minY, minZ;
        int maxX, maxY, maxZ;

        public Batch(String dim, BlockPos pos, String cause, long time) {
            this.dimension = dim;
            this.cause = cause;
            this.lastTime = time;
            this.count = 1;
            this.minX = this.maxX = pos.m_123341_();
            this.minY = this.maxY = pos.m_123342_();
            this.minZ = this.maxZ = pos.m_123343_();
        }

        /**
         * Needs all four to pass: same dimension, same cause, at most 2000 ms since the batch's
         * latest explosion, and each coordinate closer than 20 to the minimum corner.
         */
        public boolean canMerge(String dim, BlockPos pos, String cause, long time) {
            if (!this.dimension.equals(dim)) return false;
            if (!this.cause.equals(cause)) return false;
            
            // If it's been more than 2 seconds, start a new batch
            if (time - lastTime > 2000) return false; 
            
            // Must be within 20 blocks of the batch's minimum corner
            return Math.abs(pos.m_123341_() - minX) < 20 
                && Math.abs(pos.m_123342_() - minY) < 20 
                && Math.abs(pos.m_123343_() - minZ) < 20;
        }

        public void add(BlockPos pos, long time) {
            this.count++;
            // Resetting lastTime extends the window, so a chain of explosions each under two
            // seconds apart keeps one batch open for as long as it continues.
            this.lastTime = time;
            this.minX = Math.min(this.minX, pos.m_123341_());
            this.minY = Math.min(this.minY, pos.m_123342_());
            this.minZ = Math.min(this.minZ, pos.m_123343_());
            this.maxX = Math.max(this.maxX, pos.m_123341_());
            this.maxY = Math.max(this.maxY, pos.m_123342_());
            this.maxZ = Math.max(this.maxZ, pos.m_123343_());
        }
    }
}
