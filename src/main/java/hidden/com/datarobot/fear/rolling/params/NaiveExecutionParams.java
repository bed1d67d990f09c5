package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.rolling.Execution;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.stats.NaivePrediction;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.util.Collections;
import java.util.List;

/**
 * Parameters for naive execution
 */
public class NaiveExecutionParams extends ExecutionParams {

    /**
     * The serial version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default value of tolerance
     */
    private static final double DEFAULT_TOLERANCE = 0.005;

    /**
     * The periods which should be detected
     */
    private final List<Tuples.TimeDelta> periods;

    /**
     * Extract of weekday / month features
     */
    private final boolean extractFlags;

    /**
     * The tolerance
     */
    private final double tolerance;

    /**
     * The intramonth method
     */
    private final INTRAMONTH_METHOD intramonthMethod;

    /**
     * The special event detection algorithm
     */
    private final REMOVE_SPECIAL_EVENTS remove_special_events;

    /**
     * The threshold to check rarity of historical special event
     */
    private final double rareEventCutoff;

    /**
     * This flag is true if in case of failure naive execution fallbacks to simple naive
     */
    private final boolean hasFallbackToSimpleNaive;

    /**
     * Holds information about detected intramonth method
     */
    public enum INTRAMONTH_METHOD {
        /**
         * the intramonth method calculates week number, weekday and set of end of
         * current month
         */
        WEEKNUM_WEEKDAY_END,
        /**
         * the intramonth method calculates week number, weekday and set of start of
         * current month
         */
        WEEKNUM_WEEKDAY_START;

        /**
         * @param name the name of method
         * @return Enum or null by name
         */
        public static INTRAMONTH_METHOD getEnum(String name) {
            // An empty name maps to null, meaning no intramonth method. An unknown or differently
            // cased name throws IllegalArgumentException from valueOf, and a null name throws
            // NullPointerException.
            return name.isEmpty() ? null : INTRAMONTH_METHOD.valueOf(name);
        }
    }

    /**
     * Holds information about detected special event algorithm
     */
    public enum REMOVE_SPECIAL_EVENTS {
        ALWAYS, NEVER, IF_RARE;

        /**
         * Returns the enum by name
         *
         * @param algorithmName the name of the algorithm
         * @return the enum or null for an empty name
         */
        public static REMOVE_SPECIAL_EVENTS getEnum(String algorithmName) {
            // Same rules as the intramonth lookup: an empty name gives null, an unknown or wrongly
            // cased name throws IllegalArgumentException, and null throws NullPointerException.
            return algorithmName.isEmpty() ? null : REMOVE_SPECIAL_EVENTS.valueOf(algorithmName);
        }
    }

    /**
     * Constructor of parameters for naive execution
     *
     * @param featureName        the name of output feature
     * @param periods            the list of periods which should be detected
     * @param tolerance          the threshold of difference between rolled counts
     * @param intramonthMethod   the name of the method which is used in case of
     *                           intramonth period detection
     * @param extractFlags       the flag of weekday and month features
     * @param fallBackToSimpleNaive the flag to indicate that in case of failure naive execution fallbacks to simple naive
     * @param removeSpecialEvents the special event detection algorithm
     * @param rareEventCutoff    the threshold to check rarity of a historical special event
     */
    public NaiveExecutionParams(
            final String featureName,
            final List<Tuples.TimeDelta> periods,
            final double tolerance,
            final INTRAMONTH_METHOD intramonthMethod,
            final boolean extractFlags,
            REMOVE_SPECIAL_EVENTS removeSpecialEvents,
            final double rareEventCutoff,
            boolean fallBackToSimpleNaive) {
        super(featureName);
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getPeriods.
        this.periods = periods;
        this.extractFlags = extractFlags;
        this.tolerance = tolerance;
        this.intramonthMethod = intramonthMethod;
        this.remove_special_events = removeSpecialEvents;
        this.rareEventCutoff = rareEventCutoff;
        this.hasFallbackToSimpleNaive = fallBackToSimpleNaive;
    }


    /**
     * Constructor of parameters for naive execution
     *
     * @param featureName        the name of output feature
     * @param periodQty            the size value of periodUnit
     * @param periodUnit           period unit
     * @param intramonth_method  the name of the method which is used in case of
     *                           intramonth period detection
     * @param extractFlags       the flag of weekday and month features
     * @param remove_special_events the special event detection algorithm
     * @param rareEventCutoff    the threshold to check rarity of a historical special event
     */
    public NaiveExecutionParams(
            final String featureName,
            final int periodQty,
            final DRTimeUnit periodUnit,
            final double tolerance,
            final INTRAMONTH_METHOD intramonth_method,
            final boolean extractFlags,
            REMOVE_SPECIAL_EVENTS remove_special_events,
            final double rareEventCutoff) {
        // Wraps the single period in an immutable one-element list and turns the fallback to
        // simple naive off.
        this(featureName, Collections.singletonList(new Tuples.TimeDelta(periodQty, periodUnit)), tolerance,
                intramonth_method,
                extractFlags, remove_special_events, rareEventCutoff, false);
    }

    /**
     * Constructor of parameters for naive execution
     *
     * @param featureName the name of output feature
     * @param periods     the list of periods which should be detected
     * @param extractFlags the flag of weekday and month features
     * @param removeSpecialEvents the special event detection algorithm
     * @param rareEventCutoff    the threshold to check rarity of a historical special event
     * @param fallBackToSimpleNaive the flag to indicate that in case of failure naive execution fallbacks to simple naive
     */
    public NaiveExecutionParams(
            final String featureName,
            final List<Tuples.TimeDelta> periods,
            final boolean extractFlags,
            REMOVE_SPECIAL_EVENTS removeSpecialEvents,
            final double rareEventCutoff,
            boolean fallBackToSimpleNaive) {
        // Uses the default tolerance of 0.005 and no intramonth method. As a fraction of a
        // seven-day period, 0.005 is about 50 minutes.
        this(featureName, periods,
                DEFAULT_TOLERANCE, null,
                extractFlags, removeSpecialEvents, NaivePrediction.RARE_EVENT_CUTOFF, fallBackToSimpleNaive);
    }

    /**
     * Special constructor to use in case of simple naive execution
     *
     * @param featureName        the name of output feature
     * @param extractFlags       the flag of weekday and month features
     * @param removeSpecialEvents the special event detection algorithm
     * @param rareEventCutoff    the threshold to check rarity of a detected special event
     */
    public NaiveExecutionParams(
            final String featureName,
            boolean extractFlags,
            REMOVE_SPECIAL_EVENTS removeSpecialEvents,
            final double rareEventCutoff) {
        // Simple naive detects no periods: periods and the intramonth method are null, tolerance
        // is 0 and there is no further fallback. Readers of getPeriods must handle null.
        super(featureName);
        this.tolerance = 0;
        this.periods = null;
        this.extractFlags = extractFlags;
        this.intramonthMethod = null;
        this.remove_special_events = removeSpecialEvents;
        this.rareEventCutoff = rareEventCutoff;
        this.hasFallbackToSimpleNaive = false;
    }

    /**
     * True only when built through the full or six-argument list constructor with the flag set;
     * the other constructors always leave it false.
     */
    public boolean hasFallbackToSimpleNaive() {
        return hasFallbackToSimpleNaive;
    }

    /**
     * Returns the list of periods which should be detected
     *
     * @return list of {@link Tuples.TimeDelta}'s
     */
    public List<Tuples.TimeDelta> getPeriods() {
        // Null after the simple naive constructor, and a one-element immutable list after the
        // single-period constructor.
        return periods;
    }

    /**
     * Returns the flag of weekday and month features
     *
     * @return the flag
     */
    public boolean isExtractFlags() {
        return extractFlags;
    }

    /**
     * Returns the threshold to check rarity of special events
     *
     * @return the threshold
     */
    public double getRareEventCutoff() {
        return rareEventCutoff;
    }

    @Override
    public Execution getExecution() {
        // Fixed for every constructor, unlike SimpleExecutionParams, which returns the code it was
        // given.
        return Execution.NAIVE;
    }

    /**
     * Returns the fraction of a period used in sliding window to gather.
     *
     * @return the tolerance
     */
    public double getTolerance() {
        return tolerance;
    }

    /**
     * Returns the intramonth method code
     *
     * @return the intramonth method code
     */
    public INTRAMONTH_METHOD getIntramonthMethod() {
        // May be null: the six-argument list constructor and the simple naive constructor set
        // none, and getEnum returns null for an empty name.
        return intramonthMethod;
    }

    public REMOVE_SPECIAL_EVENTS getRemoveSpecialEvents() {
        // May be null when getEnum received an empty name or the caller passed null.
        return remove_special_events;
    }
}
