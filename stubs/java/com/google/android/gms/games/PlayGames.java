// Stand-in for Google Play Games v2 (not served): the clients of a device with no Play Games
// service. A local player is always signed in; achievements and leaderboard scores are kept in the
// SharedPreferences "play_games", saved games in "play_games_snapshots". The screens are plain
// Intents whose action names the screen: SHOW_ACHIEVEMENTS, SHOW_LEADERBOARD (extra LEADERBOARD_ID)
// and SELECT_SNAPSHOT (extra SNAPSHOTS: the saves, newest first, at most the asked number), each
// prefixed "com.google.android.gms.games.".
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class PlayGames {
    private static final String PREFIX = "com.google.android.gms.games.";

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new SignIn();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new Players();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new Achievements(activity.getSharedPreferences("play_games", Context.MODE_PRIVATE));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new Leaderboards(activity.getSharedPreferences("play_games", Context.MODE_PRIVATE));
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new Snapshots(activity.getSharedPreferences("play_games_snapshots", Context.MODE_PRIVATE));
    }

    private static class SignIn implements GamesSignInClient {
        @Override
        public Task<AuthenticationResult> isAuthenticated() {
            // Reports a signed-in player at once, with no account or prompt; in Play Games the
            // check may report no player, and signIn may show a sign-in screen.
            return Tasks.forResult(new AuthenticationResult(true));
        }

        @Override
        public Task<AuthenticationResult> signIn() {
            return Tasks.forResult(new AuthenticationResult(true));
        }
    }

    private static class Players implements PlayersClient {
        @Override
        public Task<Player> getCurrentPlayer() {
            return Tasks.forResult(new Player("local_player", "Local Player",
                    "content://com.google.android.gms.games/images/local_player.png"));
        }
    }

    /** Keys: "unlocked/ID" (boolean) and "steps/ID" (the steps added up). */
    private static class Achievements implements AchievementsClient {
        private final SharedPreferences prefs;

        Achievements(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent(PREFIX + "SHOW_ACHIEVEMENTS"));
        }

        @Override
        public void unlock(String id) {
            prefs.edit().putBoolean("unlocked/" + id, true).apply();
        }

        @Override
        public void increment(String id, int numSteps) {
            prefs.edit().putInt("steps/" + id, prefs.getInt("steps/" + id, 0) + numSteps).apply();
        }
    }

    /**
     * Key "score/ID" keeps the best score. The local player is the only one, so a leaderboard with
     * a score ranks it 1; one without has no score to load.
     */
    private static class Leaderboards implements LeaderboardsClient {
        private final SharedPreferences prefs;

        Leaderboards(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return Tasks.forResult(new Intent(PREFIX + "SHOW_LEADERBOARD")
                    .putExtra(PREFIX + "LEADERBOARD_ID", leaderboardId));
        }

        /**
         * The timeSpan and collection arguments are ignored here; Play Games loads the score for
         * the time span and collection asked.
         */
        @Override
        public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(
                String leaderboardId, int timeSpan, int collection) {
            boolean scored = prefs.contains("score/" + leaderboardId);
            return Tasks.forResult(new AnnotatedData<>(scored ? new LeaderboardScore(1) : null));
        }

        @Override
        public void submitScore(String leaderboardId, long score) {
            String key = "score/" + leaderboardId;
            // Keeps the highest score, whatever the leaderboard's order; Play Games keeps the best
            // one by the board's setting, which can be smaller-is-better.
            if (!prefs.contains(key) || prefs.getLong(key, 0) < score)
                prefs.edit().putLong(key, score).apply();
        }
    }

    /**
     * Keys "NAME/data" (Base64), "NAME/description" and "NAME/time" (last commit, ms). Written only
     * by a commit (or a resolved conflict); this device never opens a conflict itself.
     */
    private static class Snapshots implements SnapshotsClient {
        private final SharedPreferences prefs;

        Snapshots(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * The title, allowAddButton and allowDelete arguments are ignored here, and the Intent
         * carries only the list; Play Games builds its picker screen from them.
         */
        @Override
        public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton,
                                                    boolean allowDelete, int maxSnapshots) {
            ArrayList<SnapshotMetadata> saves = new ArrayList<>();
            for (String key : prefs.getAll().keySet()) {
                if (key.endsWith("/time"))
                    saves.add(metadata(key.substring(0, key.length() - "/time".length())));
            }
            saves.sort((a, b) -> Long.compare(b.getLastModifiedTimestamp(), a.getLastModifiedTimestamp()));
            while (saves.size() > maxSnapshots)
                saves.remove(saves.size() - 1);
            return Tasks.forResult(new Intent(PREFIX + "SELECT_SNAPSHOT")
                    .putParcelableArrayListExtra(PREFIX + "SNAPSHOTS", saves));
        }

        @Override
        public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
            Snapshot snapshot;
            if (prefs.contains(fileName + "/time")) {
                snapshot = new Snapshot(metadata(fileName),
                        Base64.decode(prefs.getString(fileName + "/data", ""), Base64.DEFAULT));
            } else if (createIfNotFound) {
                snapshot = new Snapshot(new SnapshotMetadata(fileName, "", 0), new byte[0]);
            } else {
                return Tasks.forException(new IllegalStateException("No snapshot " + fileName));
            }
            return Tasks.forResult(new DataOrConflict<>(snapshot, null));
        }

        @Override
        public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot,
                                                     SnapshotMetadataChange metadataChange) {
            String description = metadataChange.getDescription() != null
                    ? metadataChange.getDescription() : snapshot.getMetadata().getDescription();
            return Tasks.forResult(store(snapshot, description));
        }

        /**
         * The conflictId is ignored, and the given snapshot is stored as it is; Play Games
         * resolves only the conflict that the id names.
         */
        @Override
        public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
            SnapshotMetadata stored = store(snapshot, snapshot.getMetadata().getDescription());
            return Tasks.forResult(new DataOrConflict<>(
                    new Snapshot(stored, snapshot.getSnapshotContents().readFully()), null));
        }

        private SnapshotMetadata store(Snapshot snapshot, String description) {
            String name = snapshot.getMetadata().getUniqueName();
            byte[] data = snapshot.getSnapshotContents().readFully();
            prefs.edit()
                    .putString(name + "/data", Base64.encodeToString(data, Base64.NO_WRAP))
                    .putString(name + "/description", description)
                    .putLong(name + "/time", System.currentTimeMillis())
                    .commit();
            return metadata(name);
        }

        private SnapshotMetadata metadata(String name) {
            return new SnapshotMetadata(name, prefs.getString(name + "/description", ""),
                    prefs.getLong(name + "/time", 0));
        }
    }
}
