/*
 * Connects the game engine to Play Games saved-game snapshots. It shows the platform's save
 * picker, then either loads the chosen snapshot into native code or writes native user data into a
 * new or chosen snapshot. ShowSaveUI launches the picker, and the host must pass its activity
 * result on to onActivityResult, which sets mCurSnapshotName and calls loadFromSnapshot or
 * saveSnapshot. Both methods open the snapshot through mSnapshotsClient, settle conflicts with
 * processSnapshotOpenResult on mOpenExecutor, and share one progress dialog. onConnected must run
 * first, because the snapshot client is set only there.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleCloud {


    private static final String TAG = "GoogleCloud";
    private GamesSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient = null;
    /**
     * Set through onConnected and cleared by onDisconnected; while it is null, ShowSaveUI and the
     * open calls throw inside their try blocks and only log.
     */
    private SnapshotsClient mSnapshotsClient = null;
    /**
     * Bound to the looper of the thread that constructs this object; ShowTips and ShowRestart post
     * to it so their Toasts and dialogs run there rather than on executor threads.
     */
    Handler mHandler = new Handler();
    /**
     * Shared by load and save: created on first use, then reused with a new title and a cancel
     * listener that points at the current task.
     */
    ProgressDialog mProgressDlg = null;
    /**
     * Runs the snapshot open listeners off the main thread, since processSnapshotOpenResult waits
     * there for each conflict's resolution.
     */
    private final Executor mOpenExecutor = Executors.newCachedThreadPool();
    /**
     * Name of the snapshot to open; onActivityResult sets it before starting a load or save, and
     * their background tasks read it.
     */
    public String mCurSnapshotName = null;
    /**
     * Prefix for each save's description, written as prefix + "_" + the date text; while it is
     * empty, the description starts with the underscore.
     */
    public String strSaveName = "";

    /**
     * Matches the picker's result in onActivityResult to ShowSaveUI's launch; results with any
     * other request code are ignored.
     */
    private static final int RC_SAVED_GAMES = 9009;
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Passed to the picker as the largest number of saves it lists.
     */
    int MaxNumberOfSavedGamesToShow;

    /**
     * Supplies the bytes that saveSnapshot writes; an empty array makes the save show a tip and
     * write nothing.
     */
    public native byte[] nativeGetUserData();

    /**
     * Host activity: launches the picker, receives CallJni reports, and serves as the Context for
     * dialogs and toasts.
     */
    EngineActive context;

    /**
     * Stores only the host and the picker limit; the snapshot client arrives later through
     * onConnected.
     */
    public GoogleCloud(EngineActive cont, int MaxSaveGames) {
        context = cont;
        MaxNumberOfSavedGamesToShow = MaxSaveGames;
    }

    /**
     * Asks the client for the picker intent with the title "My Saves", the add-new and delete
     * options both enabled, and the list capped at MaxNumberOfSavedGamesToShow. It then launches
     * the picker under RC_SAVED_GAMES; failures are only logged.
     */
    public void ShowSaveUI() {
        try {
            mSnapshotsClient
                    .getSelectSnapshotIntent(
                            "My Saves", true,true, MaxNumberOfSavedGamesToShow)
                            .addOnCompleteListener(new OnCompleteListener<Intent>() {
                                @Override
                                public void onComplete(Task<Intent> task) {
                                    if (task.isSuccessful()) {
                                        // The user's choice comes back through the host activity's
                                        // onActivityResult, which has to forward it to this
                                        // class's onActivityResult.
                                        context.startActivityForResult(task.getResult(), RC_SAVED_GAMES);
                                    } else {
                                        Log.e(TAG, task.getException().toString());
                                    }
                                }
                            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Acts only on an OK result for RC_SAVED_GAMES that carries data, so cancelling the picker
     * does nothing. Choosing an existing snapshot leads to a load, and pressing the add-new button
     * leads to a save.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent)
    {
        if (requestCode == RC_SAVED_GAMES) {
            if (resultCode == Activity.RESULT_OK) {
                if (dataIntent != null) {
                    // Check if the result included a snapshot.
                    if (dataIntent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                        // Load a snapshot.

                        Log.d(TAG,"Selected a save!");

                        SnapshotMetadata snapshotMetadata = dataIntent
                                .getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                        // Set before loadFromSnapshot because its task opens the snapshot by this
                        // name, not through the metadata object.
                        mCurSnapshotName = snapshotMetadata.getUniqueName();

                        loadFromSnapshot(snapshotMetadata);

                    } else if (dataIntent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                        Log.d(TAG,"Add a new save!");

                        // Create a new snapshot named with a unique string
                        mCurSnapshotName = "snapshot_" + (new Date()).getTime();

                        // saveSnapshot opens with createIfNotFound true, so the open itself
                        // creates the snapshot under this new name.
                        saveSnapshot();

                    }
                }
            }
        }
    }

    /**
     * Opens the current snapshot and hands its bytes to native code through
     * CallJni("OnReloadUseData"): flag "1" with the data on success, or flag "0" with null on any
     * failure. After a successful load it asks the user to restart.
     */
    private  void  loadFromSnapshot(final SnapshotMetadata snapshotMetadata)
    {

        AsyncTaskExecutorService<Void, Void, Integer> task =
                new AsyncTaskExecutorService<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void params) {

                        // doInBackground only starts the open; the actual work happens later in
                        // the completion listener.
                        Log.i(TAG, "Load snapshot: " + mCurSnapshotName );

                        try {
                            // createIfNotFound is true, so a name that no longer exists opens as a
                            // new empty snapshot, which reads back as zero bytes and takes the
                            // failure branch. The listener runs on mOpenExecutor, so the blocking
                            // waits in processSnapshotOpenResult stay off the main thread.
                            mSnapshotsClient.open(mCurSnapshotName, true)
                                    .addOnCompleteListener(mOpenExecutor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                                        @Override
                                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                            if (task.isSuccessful()) {
                                                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                                // A null return (an unresolved conflict) makes the
                                                // next line throw, and the catch below turns that
                                                // into a "0" report.
                                                Snapshot resolvedSnapshot = processSnapshotOpenResult(result, 0);

                                                try
                                                {
                                                    byte[] saveGameData = resolvedSnapshot.getSnapshotContents().readFully();
                                                    Log.i(TAG, "loadFromSnapshot saveGameData length:"+saveGameData.length);

                                                    if(saveGameData != null && saveGameData.length > 0) {

                                                        Log.i(TAG, "CallJni OnReloadUseData");
                                                        // Flag "1" together with the raw bytes tells native
                                                        // code to take the loaded data.
                                                        context.CallJni("OnReloadUseData", "1", saveGameData);

                                                        Log.i(TAG, "CallJni OnReloadUseData 2");

                                                        ShowTips("Success to load save game data.");
                                                        // The dialog from ShowRestart ends the process when
                                                        // the user confirms it.
                                                        ShowRestart();

                                                        Log.i(TAG, "CallJni OnReloadUseData 3");
                                                    }
                                                    else
                                                    {
                                                        ShowTips("Failed to load game.");

                                                        context.CallJni("OnReloadUseData", "0", null);
                                                    }
                                                }
                                                catch(Exception ex)
                                                {
                                                    Log.e(TAG, "Error while reading Snapshot.", ex);

                                                    context.CallJni("OnReloadUseData", "0", null);


                                                }

                                            }
                                            else {
                                                Exception ex = task.getException();
                                                Log.e(TAG, "Error while loading: " + ex.toString());

                                                context.CallJni("OnReloadUseData", "0", null);
                                            }

                                            // Reached after both the success and failure branches,
                                            // so the dialog is closed whatever the outcome of the
                                            // open.
                                            if(mProgressDlg != null)
                                            {
                                                mProgressDlg.dismiss();
                                            }
                                        }
                                    });

                        }
                        catch (Exception e) {
                            Log.e(TAG, e.toString());

                            context.CallJni("OnReloadUseData", "0", null);
                            // The open call itself threw, so no listener will run, and the dialog
                            // has to be closed here.
                            if(mProgressDlg != null)
                            {
                                mProgressDlg.dismiss();
                            }
                        }
                        // The open completes asynchronously; this value only ends the background
                        // step, and onPostExecute ignores it.
                        return 0;
                    }

                    @Override
                    protected void onCancelled() {
                        // Only closes the dialog; the open call, if already issued, still reaches
                        // its listener.
                        if(mProgressDlg != null)
                        {
                            mProgressDlg.dismiss();
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                    }
                };
        // The first use creates an indeterminate, cancellable dialog. Later uses keep the same
        // dialog and its "Please wait..." message, and change only the title and the cancel
        // target.
        if(mProgressDlg == null) {

            mProgressDlg = ProgressDialog.show(context, "Loading...",
                    "Please wait...", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            task.cancel();
                        }
                    });
        }else{
            mProgressDlg.setTitle("Loading...");
            mProgressDlg.setOnCancelListener(dialog -> task.cancel());
            mProgressDlg.show();
        }

        // The dialog is assigned before execute, so the listener's dismiss calls find it set.
        task.execute();

    }

    /**
     * Opens, or creates, mCurSnapshotName, writes the bytes from nativeGetUserData into it, and
     * commits them with a description. The outcome is reported only through toasts; native code
     * gets no callback.
     */
    void saveSnapshot() {

        AsyncTaskExecutorService<Void, Void, Boolean> task =
                new AsyncTaskExecutorService<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void params) {

                        try {

                            Log.i(TAG, "Save snapshot: " + mCurSnapshotName);
                            // The listener runs on mOpenExecutor so that processSnapshotOpenResult
                            // may block while waiting on conflict resolution.
                            mSnapshotsClient.open(mCurSnapshotName,true)
                                      .addOnCompleteListener(mOpenExecutor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                                          @Override
                                          public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                              if (!task.isSuccessful()) {
                                                  Log.w(TAG, "Could not open Snapshot for update.");

                                                  if(mProgressDlg != null)
                                                  {
                                                      mProgressDlg.dismiss();
                                                  }

                                                  return;
                                              }

                                              // Modify the contents of the resolved snapshot
                                              SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                              // A null result makes the write below throw, and the
                                              // catch shows the read-failure tip.
                                              Snapshot resolvedSnapshot = processSnapshotOpenResult(result, 0);


                                              try {

                                                  byte[] saveGameData = nativeGetUserData();
                                                  // Zero bytes means there is nothing to save: a tip
                                                  // is shown, and nothing is written or committed.
                                                  if(saveGameData.length == 0)
                                                  {
                                                      Log.i(TAG,"Failed, Game data is null.");
                                                      ShowTips("Failed, Game data is null.");
                                                  }
                                                  else
                                                  {
                                                      Log.e(TAG, "saveSnapshot saveGameData length:"+saveGameData.length);

                                                      Date date = new Date();
                                                      // For example, a strSaveName of "slot1" gives
                                                      // "slot1_" followed by Date.toString() of the
                                                      // current time.
                                                      String des = strSaveName + "_"+date.toString();

                                                      Log.e(TAG, "saveSnapshot des:"+des);

                                                      // writeBytes replaces the whole contents of the
                                                      // snapshot with these bytes.
                                                      resolvedSnapshot.getSnapshotContents().writeBytes(saveGameData);

                                                      Log.i(TAG, "writeSnapshot data len:" + saveGameData.length);


                                                      SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                                              .setDescription(des)
                                                              .build();

                                                      Log.i(TAG, "begain to commitAndClose");

                                                      // Uploads the contents and the description and
                                                      // closes the snapshot; its result arrives later,
                                                      // after the dismiss below has already closed the
                                                      // dialog.
                                                      Task<SnapshotMetadata> commitTask = mSnapshotsClient.commitAndClose(resolvedSnapshot, metadataChange);

                                                      commitTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                                          @Override
                                                          public void onComplete(Task<SnapshotMetadata> task) {
                                                              // commitTask is the same task that is passed in, so
                                                              // either one can be checked.
                                                              if (!commitTask.isSuccessful()) {
                                                                  Log.e(TAG, "Failed to commit Snapshot.");

                                                                  ShowTips("Failed to save game.");
                                                              }
                                                              else
                                                              {
                                                                  Log.i(TAG, "Success to commit Snapshot.");

                                                                  ShowTips("Success to save game.");
                                                              }
                                                          }
                                                      });
                                                  }
                                              }
                                              catch (Exception e)
                                              {
                                                  Log.e(TAG, "Read use data file failed!");
                                                  ShowTips("Read use data file failed!");
                                              }

                                              // Runs right after the commit is issued, without
                                              // waiting for it to finish.
                                              if(mProgressDlg != null)
                                              {
                                                  mProgressDlg.dismiss();
                                              }


                                          }
                                      });
                            // true only means that the open request was issued.
                            return  true;
                        }
                        catch (Exception e) {
                            Log.e(TAG, e.toString());
                            return false;
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        if(mProgressDlg != null)
                        {
                            mProgressDlg.dismiss();
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                    }
                };
        // Same dialog handling as in loadFromSnapshot, with the title set to "Uploading...".
        if(mProgressDlg == null) {

            mProgressDlg = ProgressDialog.show(context, "Uploading...",
                    "Please wait...", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            task.cancel();
                        }
                    });
        }else{
            mProgressDlg.setTitle("Uploading...");
            mProgressDlg.setOnCancelListener(dialog -> task.cancel());
            mProgressDlg.show();
        }

        task.execute();
    }

    /**
     * Keeps whichever snapshot has the later last-modified time; on a tie the opened data wins.
     * retryCount is bumped first, so a call starting at 0 makes at most three resolveConflict
     * calls. On counts 1 and 2 the new result is examined again, once the resolution has finished,
     * so this must not run on the main thread. On count 3, or when a resolution fails, the method
     * gives up and returns null.
     */
    private Snapshot processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
        retryCount++;

        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            return result.getData();
        }

        // There was a conflict.  Try resolving it.
        Snapshot snapshot = result.getData();
        Snapshot conflictSnapshot = result.getConflict().getSnapshot();

        // Resolve between conflicts by selecting the newest of the conflicting snapshots.
        Snapshot resolvedSnapshot = snapshot;

        if (snapshot.getMetadata().getLastModifiedTimestamp()
                < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
            resolvedSnapshot = conflictSnapshot;
        }

        // Commits the chosen snapshot for this conflict id; the result can itself be another
        // conflict.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                mSnapshotsClient.resolveConflict(
                        result.getConflict().getConflictId(),
                        resolvedSnapshot);

        // Starting from 0, the first and second calls wait and recurse; the third call issues
        // resolveConflict without waiting for it and falls through to return null.
        if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
            SnapshotsClient.DataOrConflict<Snapshot> priorResult;
            try {
                // Tasks.await blocks the current thread and throws IllegalStateException if it is
                // called on the main thread.
                priorResult = Tasks.await(task);
            } catch (Exception e) {
                Log.e(TAG, "Could not resolve snapshot conflicts", e);
                return null;
            }

            // Recurse until a resolution has been found or the retry limit reached.
            return processSnapshotOpenResult(priorResult, retryCount);
        }

        Log.e(TAG, "Could not resolve snapshot conflicts");

        ShowTips("Could not resolve snapshot conflicts");

        return null;
    }

    /**
     * Posts a short Toast to mHandler, so it can be called from the listener threads.
     */
    private void ShowTips(final String msg) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Log.e(TAG, "where is mActivity????");
                }
            }
        });
    }

    /**
     * Posts a dialog that cannot be dismissed by cancelling. Its text is Chinese when the default
     * locale language is "zh" and English otherwise, and its OK button closes the activity and
     * exits.
     */
    private void ShowRestart()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isZH = Locale.getDefault().getLanguage().equals("zh");
                (new AlertDialog.Builder(context))
                        .setTitle(isZH?"提示":"Tips")
                        .setMessage(isZH?"数据载入成功, 请手动重启游戏!":"Data has reloaded, please restart this app!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                context.finish();
                                // Ends the whole process, native state included, not just the
                                // activity.
                                System.exit(0);
                            }
                        })
                        .create()
                        .show();


            }
        });
    }

    /**
     * Stores the players client and obtains the snapshots client; this has to run before
     * ShowSaveUI or any load or save.
     */
    public void onConnected(PlayersClient playersClient) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        if (mSnapshotsClient != playersClient) {
            mPlayersClient = playersClient;
            onAccountChanged(playersClient);
        }
    }

    /**
     * Gets the snapshots client for the host activity from PlayGames; the client argument is not
     * used to build it.
     */
    private void onAccountChanged(PlayersClient client) {
        // Get the Snapshots Client
        mSnapshotsClient = PlayGames.getSnapshotsClient(context);

    }

    /**
     * After this, snapshot calls fail and only log until onConnected runs again.
     */
    public void onDisconnected() {
        mSnapshotsClient = null;
    }
}
