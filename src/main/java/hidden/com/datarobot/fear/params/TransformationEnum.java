/*
 * Defines integer codes for transforms and gathers the five codes that count as supported into
 * SUPPORTED_TRANSFORMS, so callers can test any transform code for membership.
 */
package hidden.com.datarobot.fear.params;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TransformationEnum {
    public static final int VAR_TYPE = 2;

    public static final int USER_DEFINED = 1;

    public static final int TEXT_SIMILARITY = 600;

    public static final int DATE_DURATION = 997;

    public static final int INTERACTION_FEATURE = 850;

    /**
     * Built from the constants above, so a new code counts as supported only after it is also
     * added here.
     */
    public static Set<Integer> SUPPORTED_TRANSFORMS = new HashSet<>(
            Arrays.asList(
                    VAR_TYPE,
                    USER_DEFINED,
                    TEXT_SIMILARITY,
                    DATE_DURATION,
                    INTERACTION_FEATURE
            ));
}
