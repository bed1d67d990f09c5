/*
 * Each method forwards its arguments to one of two factory instances that the facade creates for
 * itself and keeps for its lifetime. The initialization methods forward every argument unchanged.
 * The transform methods that take an array read fixed positions from it and drop any later
 * entries. The calendar transforms take no parents at all, and the custom transform receives every
 * parent.
 */
package hidden.com.datarobot.fear.feature;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.CalendarEvents;
import hidden.com.datarobot.fear.FeatureTransformType;
import hidden.com.datarobot.fear.feature.initialization.FeatureInitialization;
import hidden.com.datarobot.fear.feature.initialization.FeatureInitializationFactory;
import hidden.com.datarobot.fear.feature.transform.FeatureTransform;
import hidden.com.datarobot.fear.feature.transform.FeatureTransformFactory;

import java.util.Set;
import java.util.function.Function;

/**
 * One entry point to the initialization and transform factories, taking transform parents as the
 * array the pipeline parameters give: the first parent, or the first two, are handed on.
 */
public class FeatureFactoryFacade {

    /**
     * Built once with the facade and shared by every initialization call on it; the facade holds
     * no other state.
     */
    private final FeatureInitializationFactory initializationFactory = new FeatureInitializationFactory();
    private final FeatureTransformFactory transformFactory = new FeatureTransformFactory();

    public FeatureInitialization getMissingFeatureInitialization(String name) {
        return initializationFactory.getMissingFeatureInitialization(name);
    }

    /**
     * The index is passed to the factory unchanged, with no check against any row's size here.
     */
    public FeatureInitialization getNumericFeatureInitialization(String name, int index) {
        return initializationFactory.getNumericFeatureInitialization(name, index);
    }

    public FeatureInitialization getStringFeatureInitialization(String name, int index) {
        return initializationFactory.getStringFeatureInitialization(name, index);
    }

    public FeatureInitialization getDateFeatureInitialization(String name, int index, String format) {
        return initializationFactory.getDateFeatureInitialization(name, index, format);
    }

    public FeatureInitialization getDateSpecialInitialization(String name, String format) {
        return initializationFactory.getDateSpecialInitialization(name, format);
    }

    public FeatureInitialization getPercentageFeatureInitialization(String name, int index) {
        return initializationFactory.getPercentageFeatureInitialization(name, index);
    }

    public FeatureInitialization getCurrencyFeatureInitialization(String name, int index, String format) {
        return initializationFactory.getCurrencyFeatureInitialization(name, index, format);
    }

    public FeatureInitialization getLengthFeatureInitialization(String name, int index) {
        return initializationFactory.getLengthFeatureInitialization(name, index);
    }

    public FeatureInitialization getNumericTargetInitialization(String name) {
        return initializationFactory.getNumericTargetInitialization(name);
    }

    public FeatureInitialization getSeriesIdInitialization(String name) {
        return initializationFactory.getSeriesIdInitialization(name);
    }

    public FeatureInitialization getWeightInitialization(String name) {
        return initializationFactory.getWeightInitialization(name);
    }

    /**
     * The parents array needs at least one entry; an empty array throws
     * ArrayIndexOutOfBoundsException before the factory is reached, and entries past the first are
     * ignored.
     */
    public FeatureTransform getDoubleToStringTransform(String name, String[] parents) {
        return transformFactory.getDoubleToStringTransform(name, parents[0]);
    }

    /**
     * The dateType and replacement are passed on unchanged; only parents[0] is read from the
     * array.
     */
    public FeatureTransform getDateToDoubleTransform(String name, String[] parents, char dateType, double replacement) {
        return transformFactory.getDateToDoubleTransform(name, parents[0], dateType, replacement);
    }

    public FeatureTransform getDateToStringTransform(String name, String[] parents, char dateType, double replacement) {
        return transformFactory.getDateToStringTransform(name, parents[0], dateType, replacement);
    }

    /**
     * Order matters: with parents {"a", "b"}, "a" goes as the first parent and "b" as the second.
     * A one-entry array throws ArrayIndexOutOfBoundsException here, and a third entry is dropped.
     */
    public FeatureTransform getDiffTransform(String name, String[] parents) {
        return transformFactory.getDiffTransform(name, parents[0], parents[1]);
    }

    /**
     * Like getDiffTransform, this needs two parents and hands on parents[0] then parents[1];
     * timeUnit goes through as given.
     */
    public FeatureTransform getDateDurationTransform(String name, DRTimeUnit timeUnit, String[] parents) {
        return transformFactory.getDateDurationTransform(name, timeUnit, parents[0], parents[1]);
    }

    /**
     * The inflatedValues set is handed on as the same reference, along with the transformType the
     * caller picked.
     */
    public FeatureTransform getInflatedValuesTransform(String name, String[] parents, FeatureTransformType transformType,
                                                       Set<Double> inflatedValues) {
        return transformFactory.getInflatedValuesTransform(name, parents[0], transformType, inflatedValues);
    }

    /**
     * Calendar transforms take no parents; this overload omits numberOfDays, and the one below
     * adds it.
     */
    public FeatureTransform getCalendarTransform(String name, FeatureTransformType transformType,
                                                 CalendarEvents calendarEvents, DRTimeUnit timeUnit) {
        return transformFactory.getCalendarTransform(name, transformType, calendarEvents, timeUnit);
    }

    public FeatureTransform getCalendarTransform(String name, FeatureTransformType transformType,
                                                 CalendarEvents calendarEvents, DRTimeUnit timeUnit, int numberOfDays) {
        return transformFactory.getCalendarTransform(name, transformType, calendarEvents, timeUnit, numberOfDays);
    }

    /**
     * Unlike the other transform methods, this hands the whole parents varargs array on rather
     * than its first one or two entries.
     */
    public FeatureTransform getCustomTransform(String name, Function<FeatureSource, Feature> logic, String... parents) {
        return transformFactory.getCustomTransform(name, logic, parents);
    }
}
