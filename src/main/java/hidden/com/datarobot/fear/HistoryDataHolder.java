package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The rows Pipeline.execute walks: history rows by their timestamp, and rows to score by their
 * history end (history_end_timestamp, which WindowUtil.setTimeSeriesProps sets), both in
 * ascending order. Rows keep their order within one key.
 */
public class HistoryDataHolder {

    private final TreeMap<Long, List<BaseDataStructure>> dateToOriginRow = new TreeMap<>();
    private final TreeMap<Long, List<Tuples.RowToScoreToOriginRow>> historyEndToRowsToScore = new TreeMap<>();

    /**
     * @param history     rows with known values, each with its timestamp set
     * @param rowsToScore rows to score, each with its history end set, paired with the rows their
     *                    raw values come from
     */
    public HistoryDataHolder(List<BaseDataStructure> history, List<Tuples.RowToScoreToOriginRow> rowsToScore) {
        for (BaseDataStructure row : history) {
            dateToOriginRow.computeIfAbsent(row.timestamp, k -> new ArrayList<>()).add(row);
        }
        for (Tuples.RowToScoreToOriginRow row : rowsToScore) {
            historyEndToRowsToScore.computeIfAbsent(row.getRowToScore().history_end_timestamp, k -> new ArrayList<>())
                    .add(row);
        }
    }

    public TreeMap<Long, List<BaseDataStructure>> getDateToOriginRow() {
        return dateToOriginRow;
    }

    public TreeMap<Long, List<Tuples.RowToScoreToOriginRow>> getHistoryEndToRowsToScore() {
        return historyEndToRowsToScore;
    }
}
