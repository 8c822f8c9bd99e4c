package welmetor;

/**
 * Traffic counters of a face; nothing counts yet.
 */
public class WelmeTorCounters {
}
