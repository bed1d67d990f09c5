package hidden.com.datarobot.batch.processor.engine.interfaces;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Result of predictions
 */
public class Message implements Comparable<Message> {

    /**
     * These references never change, but the lists are stored as given, not copied, so callers can
     * still modify their contents.
     */
    private final ArrayList<LinkedHashMap<String, ?>> input;
    private final ArrayList<LinkedHashMap<String, ?>> output;
    private final int chunkIndex;
    private final long rowIndex;
    private final boolean isLast;
    private final List<String> errorMessages;
    private final Duration duration;

    /**
     * @param input Original data, always should returned it for supporting job restoring
     * @param output Usually best candidate, could be null
     * @param chunkIndex Index for output ordering
     * @param rowIndex Index to select correct chunk
     * @param isLast Last message for one of the worker
     */
    public Message(
            ArrayList<LinkedHashMap<String, ?>> input,
            ArrayList<LinkedHashMap<String, ?>> output,
            int chunkIndex,
            long rowIndex,
            boolean isLast
    ) {
        // Starts with an empty error list and a null duration.
        this(input, output, chunkIndex, rowIndex, isLast, null, null);
    }

    /**
     * @param input Original data, always should returned it for supporting job restoring
     * @param output Usually best candidate, could be null
     * @param chunkIndex Index for output ordering
     * @param rowIndex Index to select correct chunk
     * @param isLast Last message for one of the worker
     * @param errorMessages Prediction error message list, should be null for successfully predictions
     * @param duration Prediction duration
     */
    public Message(
            ArrayList<LinkedHashMap<String, ?>> input,
            ArrayList<LinkedHashMap<String, ?>> output,
            int chunkIndex,
            long rowIndex,
            boolean isLast,
            List<String> errorMessages,
            Duration duration
    ) {
        // Null lists become empty lists, so the getters and toString never see null. Only duration
        // may remain null.
        this.input = input == null ? new ArrayList<>() : input;
        this.output = output == null ? new ArrayList<>() : output;
        this.chunkIndex = chunkIndex;
        this.rowIndex = rowIndex;
        this.isLast = isLast;
        this.errorMessages = errorMessages == null ? new ArrayList<>() : errorMessages;
        this.duration = duration;
    }

    /**
     * Chunk index of predicted rows for respecting order
     *
     * @return Chunk index
     */
    public int getChunkIndex() {
        return chunkIndex;
    }

    /**
     * Row index of predicted row for respecting order outside the chunk level
     *
     * @return Row index
     */
    public long getRowIndex() {
        return rowIndex;
    }

    /**
     * @return True for last action for worker
     */
    public boolean isLast() {
        return isLast;
    }

    /**
     * @return Input rows
     */
    public ArrayList<LinkedHashMap<String, ?>> getInput() {
        return input;
    }

    /**
     * @return Output rows(usually best candidates)
     */
    public ArrayList<LinkedHashMap<String, ?>> getOutput() {
        return output;
    }

    /**
     * @return Errors during prediction
     */
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * @return Duration of prediction process
     */
    public Duration getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "{" +
            "Chunk index=[" + chunkIndex + "]," +
            "is last=[" + isLast + "]," +
            "input=[" + input.size() + "]," +
            "output=[" + output.size() + "]," +
            "errors, count=[" + errorMessages.size() + "]," +
            "duration=[" + duration + "]" +
            "}";
    }

    /**
     * Orders by chunkIndex only. Messages with the same chunk index compare as equal whatever
     * their rowIndex, which is not consistent with equals.
     */
    @Override
    public int compareTo(Message o) {
        return Integer.compare(this.chunkIndex, o.getChunkIndex());
    }
}
