package app.report;

/**
 * A record that stores or sends itself.
 */
public interface Reporter {
    boolean submit();
}
