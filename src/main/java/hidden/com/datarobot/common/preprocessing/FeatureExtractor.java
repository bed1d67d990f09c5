/*
 * Splits a time series at its last row with a known target and prepares the rows after it for
 * prediction. readParameters must run first to set the date settings; process then buffers the
 * whole input, tags each later row with timestamp, distance and shared history, and returns only
 * those rows.
 */
package hidden.com.datarobot.common.preprocessing;

import hidden.com.datarobot.common.AbstractDRTask;
import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.DRDataInputStream;
import hidden.com.datarobot.common.iterable.Enumerable;
import hidden.com.datarobot.common.iterable.IEnumerable;
import hidden.com.datarobot.common.time.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureExtractor extends AbstractDRTask {

	/**
	 * Read in this order: the pattern passed to TimeUtils, then the position of the date value in
	 * each row's d list.
	 */
	private String dateFormat;
	private int dateIndex;

	@Override
	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(1L, dis);
		dateFormat = dis.readString();
		dateIndex = dis.readInt();

	}

	public IEnumerable<BaseDataStructure> process(IEnumerable<BaseDataStructure> dataProcessOutput) {
		List<BaseDataStructure> timeSeries = new ArrayList<>();
		Iterator<BaseDataStructure> itemsIterator = dataProcessOutput.iterator();
		BaseDataStructure current = null;
		int forecastPointIndex = -1;

		/* unpack from enumerable, find Forecast point */
		while (itemsIterator.hasNext()) {
			current = itemsIterator.next();
			timeSeries.add(current);
			/* the last row with a known target is the forecast point */
			if (current.target != null) {
				forecastPointIndex = timeSeries.size() - 1;
			}
		}

		List<BaseDataStructure> rowsToPredict = new ArrayList<BaseDataStructure>(
				timeSeries.size() - forecastPointIndex + 1);
		// With no known target the index stays -1, so this get throws.
		double forecastPointValue = (double) timeSeries.get(forecastPointIndex).target;
		// A view, not a copy, ending with the forecast point; every returned row shares it.
		List<BaseDataStructure> history = timeSeries.subList(0, forecastPointIndex + 1);

		for (int i = forecastPointIndex + 1; i < timeSeries.size(); i++) {
			// Example: targets known on rows 0 to 2 of 5 give forecast point 2, so rows 3 and 4
			// get distances 1 and 2.
			int forecastDistance = i - forecastPointIndex;
			current = timeSeries.get(i);

			current.timestamp = TimeUtils.toMilliseconds((long) current.d.get(dateIndex), dateFormat);
			current.forecast_distance = forecastDistance;
			current.history = history;
			rowsToPredict.add(current);
		}

		return Enumerable.from(rowsToPredict);
	}
}
