/*
 * Copies chosen double and string columns from one row into another's layout and stamps the output
 * with fixed metadata. readParameters loads the index mappings and metadata once; process applies
 * them to each row pair, writing the input's override values last.
 */
package hidden.com.datarobot.common.preprocessing;

import hidden.com.datarobot.common.AbstractDRTask;
import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.DRDataInputStream;
import hidden.com.datarobot.common.VertexHelper;
import hidden.com.datarobot.fear.feature.DataStructureMetaInfo;

public class FeatureHandler extends AbstractDRTask {

	/**
	 * Paired by position: element i of an in array is the source slot, element i of its out array
	 * the target, so each out array needs at least as many entries.
	 */
	private int[] in_double_idx;
	private int[] out_double_idx;
	private int[] in_string_idx;
	private int[] out_string_idx;
	private DataStructureMetaInfo outputMetaInfo;

	@Override
	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(1L, dis);

		this.in_double_idx = VertexHelper.readIntArray(dis, -1);
		this.out_double_idx = VertexHelper.readIntArray(dis, -1);
		this.in_string_idx = VertexHelper.readIntArray(dis, -1);
		this.out_string_idx = VertexHelper.readIntArray(dis, -1);

		this.outputMetaInfo = new DataStructureMetaInfo();
		this.outputMetaInfo.readParameters(dis);

		// Closes the stream, so these must be the last values read from it.
		dis.close();
	}

	public void process(BaseDataStructure in, BaseDataStructure out) {
		for (int i = 0; i < this.in_double_idx.length; i++) {
			// Example: in {4,0} and out {0,1} set out.d[0] from in.d[4] and out.d[1] from in.d[0].
			out.d.set(this.out_double_idx[i], in.d.get(this.in_double_idx[i]));
		}
		for (int i = 0; i < this.in_string_idx.length; i++) {
			out.s[this.out_string_idx[i]] = in.s[this.in_string_idx[i]];
		}
		out.metaInfo = this.outputMetaInfo;

		// Runs after the copies, so an override wins over a copied value.
		if (in.overrideValues != null && !in.overrideValues.isEmpty()) {
			for (String f : in.overrideValues.keySet()) {
				out.set(f, in.overrideValues.get(f));
			}
		}
	}

}
