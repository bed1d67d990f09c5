/*
 * Lists the rolling statistics and cross-series computations an output feature can request,
 * grouped as numeric stats, naive predictions, transforms of the latest rows, binary, categorical
 * and text stats, and cross-series aggregates. getEnum maps a configured name to a constant. Each
 * as...Params method wraps a feature name and that method's options in an ExecutionParams
 * subclass. Most of them pass the constant they are called on into the parameters, but asLagParams
 * and the three asNaiveParams overloads do not, so those parameter classes settle the execution
 * themselves.
 */
package hidden.com.datarobot.fear.rolling;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.rolling.params.FractionalComparedExecutionParams;
import hidden.com.datarobot.fear.rolling.params.LagExecutionParams;
import hidden.com.datarobot.fear.rolling.params.NaiveExecutionParams;
import hidden.com.datarobot.fear.rolling.params.NumericExecutionParams;
import hidden.com.datarobot.fear.rolling.params.SeasonalDiffExecutionParams;
import hidden.com.datarobot.fear.rolling.params.TextCountExecutionParams;
import hidden.com.datarobot.fear.rolling.params.WeightsToUse;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.util.List;

/**
 * What a rolling statistic computes. The as...Params methods build the parameters of an output
 * feature for this execution.
 */
public enum Execution {
    // numeric stats
    MEAN,
    STD,
    STD2,
    ZSCORE,
    ZSCORE2,
    MIN,
    MIN2,
    MAX,
    MAX2,
    MEDIAN,
    LAG,
    // naive predictions
    NAIVE,
    // transforms of the latest rows
    LOG,
    SEQ_DIFF,
    SEASONAL_DIFF,
    VELOCITY,
    ACCELERATION,
    // binary, categorical and text stats
    BINARY_MEAN,
    TEXT_COUNT,
    MOST_FREQUENT,
    ENTROPY,
    N_UNIQUE,
    // cross series
    TOTAL,
    AVERAGE,
    PROPORTION;

    /**
     * The execution of an upper-case method or aggregation name, for example "MEAN"; an unknown
     * name throws IllegalArgumentException.
     */
    public static Execution getEnum(String name) {
        // Enum.valueOf matches the constant name exactly, so "mean" or " MEAN" also throw
        // IllegalArgumentException, and a null name throws NullPointerException.
        return valueOf(name);
    }

    public ExecutionParams asNumericParams(String featureName) {
        // No log transform and null weights; the second boolean is false here, as it is in every
        // numeric overload of this enum.
        return new NumericExecutionParams(featureName, this, false, false, null);
    }

    /**
     * @param outputType 'N' for a numeric output, 'C' for its text
     */
    public ExecutionParams asNumericParams(String featureName, char outputType) {
        // Same as the one-argument overload except that the output type is passed on; weights are
        // still null.
        return new NumericExecutionParams(featureName, this, false, false, outputType, null);
    }

    public ExecutionParams asLogNumericParams(String featureName, boolean logTransform, WeightsToUse.Weights weights) {
        // The only numeric overload that forwards a log flag and weights; the execution is still
        // this constant, so MEAN.asLogNumericParams("f", true, w) keeps MEAN.
        return new NumericExecutionParams(featureName, this, logTransform, false, weights);
    }

    public ExecutionParams asLagParams(String featureName, int lag) {
        // The constant is not forwarded: LAG.asLagParams and MEAN.asLagParams build the same
        // parameters, so LagExecutionParams alone fixes the execution.
        return new LagExecutionParams(featureName, lag);
    }

    public ExecutionParams asFractionalComparedParams(String featureName, boolean isComparableLabelPresent,
                                                      String comparedString) {
        return new FractionalComparedExecutionParams(featureName, this, isComparableLabelPresent, comparedString);
    }

    public ExecutionParams asTextCountParams(String featureName, boolean isCharCounter) {
        return new TextCountExecutionParams(featureName, this, isCharCounter);
    }

    /**
     * Simple naive: the last value of the window.
     */
    public ExecutionParams asNaiveParams(String featureName, boolean extractFlags,
                                         NaiveExecutionParams.REMOVE_SPECIAL_EVENTS removeSpecialEvents,
                                         double rareEventCutoff) {
        // Like the other naive overloads, this one does not forward the constant;
        // removeSpecialEvents and rareEventCutoff go straight to NaiveExecutionParams.
        return new NaiveExecutionParams(featureName, extractFlags, removeSpecialEvents, rareEventCutoff);
    }

    /**
     * Naive over the periods, tried in order.
     */
    public ExecutionParams asNaiveParams(String featureName, List<Tuples.TimeDelta> periods, boolean extractFlags,
                                         NaiveExecutionParams.REMOVE_SPECIAL_EVENTS removeSpecialEvents,
                                         double rareEventCutoff, boolean fallBackToSimpleNaive) {
        // The period list is passed on in the order given, together with fallBackToSimpleNaive.
        return new NaiveExecutionParams(featureName, periods, extractFlags, removeSpecialEvents, rareEventCutoff,
                fallBackToSimpleNaive);
    }

    /**
     * Seasonal naive over one period.
     */
    public ExecutionParams asNaiveParams(String featureName, int periodQty, DRTimeUnit periodUnit, double tolerance,
                                         NaiveExecutionParams.INTRAMONTH_METHOD intramonthMethod, boolean extractFlags,
                                         NaiveExecutionParams.REMOVE_SPECIAL_EVENTS removeSpecialEvents,
                                         double rareEventCutoff) {
        // The single period is given as periodQty units of periodUnit; tolerance and
        // intramonthMethod are passed on unchanged.
        return new NaiveExecutionParams(featureName, periodQty, periodUnit, tolerance, intramonthMethod, extractFlags,
                removeSpecialEvents, rareEventCutoff);
    }

    public ExecutionParams asSeasonalDiffParams(String featureName, Tuples.TimeDelta period,
                                                boolean firstSeasonalReplacement, Double tolerance,
                                                Tuples.TimeDelta timeStep) {
        // tolerance is a boxed Double and may be passed as null; period and timeStep are forwarded
        // as given.
        return new SeasonalDiffExecutionParams(featureName, this, period, firstSeasonalReplacement, tolerance,
                timeStep);
    }
}
