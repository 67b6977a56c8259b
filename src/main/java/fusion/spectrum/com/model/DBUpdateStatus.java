package fusion.spectrum.com.model;

/**
 * State of a database update download. UpdateActivity keeps one; the state itself is tracked in
 * sp_updatetracking and PreferenceCommon.
 */
public class DBUpdateStatus {
}
