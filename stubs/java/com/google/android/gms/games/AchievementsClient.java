// Stand-in for Google Play Games v2 (not served): achievements, kept on the device.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<Intent> getAchievementsIntent();

    void unlock(String id);

    void increment(String id, int numSteps);
}
