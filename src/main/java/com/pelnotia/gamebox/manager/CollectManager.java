/*
 * Holds process-wide counters in one lazily created singleton; nothing is written to storage, so
 * the counts start over with each process.
 */
package com.pelnotia.gamebox.manager;

import android.util.SparseIntArray;

import com.pelnotia.gamebox.bean.MineralPowerProgressInfo;

/**
 * Collects the small facts screens report while the app runs: how often each game was shared and
 * the mining power progress the web page last reported.
 */
public class CollectManager {

    private static CollectManager instance;

    private final SparseIntArray shareCounts = new SparseIntArray();
    private MineralPowerProgressInfo mineralPowerProgress;

    public static synchronized CollectManager getInstance() {
        if (instance == null) instance = new CollectManager();
        return instance;
    }

    public void addShareCount(int gameId) {
        // get returns 0 for a game not seen yet, so its first share stores 1.
        shareCounts.put(gameId, shareCounts.get(gameId) + 1);
    }

    public void setMineralPowerProgress(MineralPowerProgressInfo progress) {
        mineralPowerProgress = progress;
    }
}
