/*
 * Runs a feature execution graph over time-ordered history and passes the resulting feature values
 * to per-feature tuners for each row to score. execute first runs compute on the graph returned by
 * copy() with all of the output meta info's fillings. For monthly or quarterly time steps it then
 * runs compute again, on a graph limited to the end-of-month features and with history ends pushed
 * to month end. compute walks two sorted maps in step: history rows go into the graph in timestamp
 * order up to each history end, and the rows scored at that end read features from the graph's
 * state at that point. The output mask collects the last fed timestamp for each history end and is
 * shared by the graph's update and get calls.
 */
package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.common.tuple.Tuple;
import hidden.com.datarobot.fear.feature.DataStructureMetaInfo;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Pipeline implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private final Tuple<Integer, Integer> fdw;
    private final Tuples.TimeDelta timeStep;
    private final FeatureExecutionGraph featureExecutionGraph;
    private final DataStructureMetaInfo outMetaInfo;
    /**
     * Names of features that get a second month-end pass; execute calls isEmpty on it, so it must
     * not be null.
     */
    private final Set<String> endOfMonthFeatures;

    private final boolean hasCrossSeries;

    public Pipeline(
        Tuple<Integer, Integer> fdw,
        Tuples.TimeDelta timeStep,
        FeatureExecutionGraph graph,
        DataStructureMetaInfo outputInfo,
        Set<String> endOfMonthFeatures,
        boolean hasCrossSeries
    ) {
        this.hasCrossSeries = hasCrossSeries;
        this.fdw = fdw;
        this.timeStep = timeStep;
        this.featureExecutionGraph = graph;
        this.outMetaInfo = outputInfo;
        this.endOfMonthFeatures = endOfMonthFeatures;
    }

    public FeatureExecutionGraph getFeatureExecutionGraph() {
        return this.featureExecutionGraph;
    }

    public DataStructureMetaInfo getOutMetaInfo() {
        return this.outMetaInfo;
    }

    public void execute(HistoryDataHolder dataProvider) {
        Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> featureFillings = outMetaInfo.getFeatureFillings();

        // The full pass runs with handleEndOfMonth false, so history ends are used exactly as
        // keyed.
        compute(this.featureExecutionGraph.copy(), featureFillings, dataProvider, this.timeStep, false);

        if (!this.endOfMonthFeatures.isEmpty() && (this.timeStep.getTimeUnit() == DRTimeUnit.MONTH || this.timeStep.getTimeUnit() == DRTimeUnit.QUARTER)) {
            Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> featuresToFix = new HashMap<>();
            for (String f: this.endOfMonthFeatures) {
                featuresToFix.put(f, featureFillings.get(f));
            }

            // Runs after the full pass, so the end-of-month features are set up again on the same
            // rows, this time against month-end history ends.
            compute(this.featureExecutionGraph.limitTo(this.endOfMonthFeatures), featuresToFix, dataProvider, this.timeStep, true);
        }
    }

    /**
     * Both maps are TreeMaps and are read in ascending key order, and historyIndex only moves
     * forward, so each history batch is given to update once per call. For example, with history
     * at t=1,2,3,5 and history ends 2 and 4, end 2 feeds t=1,2 and the mask becomes {2}; end 4
     * feeds t=3 and the mask becomes {2,3}; t=5 is never fed.
     */
    public static void compute(
            FeatureExecutionGraph graph,
            Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> featureFilling,
            HistoryDataHolder dataProvider,
            Tuples.TimeDelta timeStep,
            boolean handleEndOfMonth
    ) {
        TreeMap<Long, List<BaseDataStructure>> timestampToHistory = dataProvider.getDateToOriginRow();
        TreeMap<Long, List<Tuples.RowToScoreToOriginRow>> historyEndToRowsToScore = dataProvider.getHistoryEndToRowsToScore();

        int historyIndex = 0;
        // Long.MIN_VALUE marks that no history row has been fed yet; windowEnd carries over
        // between history ends.
        long windowEnd = Long.MIN_VALUE;
        List<Map.Entry<Long, List<BaseDataStructure>>> timestampToHistoryList = new ArrayList<>(timestampToHistory.entrySet());
        Set<Long> outputMask = new HashSet<>();

        for (Map.Entry<Long, List<Tuples.RowToScoreToOriginRow>> historyEndToOutputRow: historyEndToRowsToScore.entrySet()) {
            long historyEnd = historyEndToOutputRow.getKey();

            if (handleEndOfMonth && (timeStep.getTimeUnit() == DRTimeUnit.MONTH || timeStep.getTimeUnit() == DRTimeUnit.QUARTER)) {
                historyEnd = TimeUtils.pushToTheEndOfMonth(historyEnd);
            }

            // History rows stamped exactly at the history end are included because of the <=
            // comparison.
            while (historyIndex < timestampToHistoryList.size() && timestampToHistoryList.get(historyIndex).getKey() <= historyEnd) {
                Map.Entry<Long, List<BaseDataStructure>> historyEntry = timestampToHistoryList.get(historyIndex);

                windowEnd = historyEntry.getKey();
                List<BaseDataStructure> rows = historyEntry.getValue();

                graph.update(rows, outputMask);
                historyIndex++;
            }
            // If no history falls at or before the first history ends, nothing is added to the
            // mask for them. A repeated windowEnd, when no new rows arrived, collapses in the set.
            if (windowEnd > Long.MIN_VALUE) {
                outputMask.add(windowEnd);
            }
            for (Tuples.RowToScoreToOriginRow outputToOrigin: historyEndToOutputRow.getValue()) {

                // Only the features named as filling keys are requested from the graph.
                Map<String, Feature> features = graph.get(outputToOrigin, featureFilling.keySet(), outputMask);

                for (String f: featureFilling.keySet()) {
                    featureFilling.get(f).setUpBaseDataStructure(
                        features.get(f), outputToOrigin.getRowToScore()
                    );
                }
            }
        }
    }

    public boolean hasCrossSeries() {
        return hasCrossSeries;
    }

}
