/*
 * Single public entry point for creating initializations, since every concrete constructor is
 * package-private. Each method only calls a constructor. The index-based kinds read bsd.s or
 * bsd.d; the others read a dedicated record field, run a caller's function, or yield a missing
 * feature.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;

import java.util.function.Function;

public class FeatureInitializationFactory {

    public FeatureInitialization getMissingFeatureInitialization(String name) {
        return new MissingFeatureInitialization(name);
    }

    /**
     * Reads bsd.d through get, unlike the text-based kinds that index bsd.s.
     */
    public FeatureInitialization getNumericFeatureInitialization(String name, int index) {
        return new NumericFeatureInitialization(name, index);
    }

    public FeatureInitialization getStringFeatureInitialization(String name, int index) {
        return new StringFeatureInitialization(name, index);
    }

    public FeatureInitialization getDateFeatureInitialization(String name, int index, String format) {
        return new DateFeatureInitialization(name, index, format);
    }

    /**
     * Takes no index, because the date comes from bsd.timestamp.
     */
    public FeatureInitialization getDateSpecialInitialization(String name, String format) {
        return new DateFromTimestampInitialization(name, format);
    }

    public FeatureInitialization getPercentageFeatureInitialization(String name, int index) {
        return new PercentageFeatureInitialization(name, index);
    }

    public FeatureInitialization getCurrencyFeatureInitialization(String name, int index, String format) {
        return new CurrencyFeatureInitialization(name, index, format);
    }

    public FeatureInitialization getLengthFeatureInitialization(String name, int index) {
        return new LengthFeatureInitialization(name, index);
    }

    /**
     * Always passes true, so the target is cast to Double; the string-target branch of
     * TargetFeatureInitialization is not reachable from this factory.
     */
    public FeatureInitialization getNumericTargetInitialization(String name) {
        return new TargetFeatureInitialization(name, true);
    }

    public FeatureInitialization getSeriesIdInitialization(String name) {
        // The series id becomes a StringFeature read from bsd.seriesId.
        return new SeriesIdFeatureInitialization(name);
    }

    public FeatureInitialization getWeightInitialization(String name) {
        return new WeightFeatureInitialization(name);
    }

    public FeatureInitialization getCustomInitialization(String name, Feature.Type type, Function<BaseDataStructure, Feature> initialization) {
        return new CustomFeatureInitialization(name, type, initialization);
    }
}
