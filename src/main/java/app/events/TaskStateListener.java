package app.events;

/**
 * Told each status of an upgrade ("2" downloading, "0" installing) with a memo.
 */
public interface TaskStateListener {
    void onStateChanged(String status, String memo);
}
