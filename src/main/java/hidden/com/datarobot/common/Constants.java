/*
 * Maps short task codes to fully qualified class names, and maps text labels to enums for model
 * type, action and model aggregation type. The Transformers and Estimators enums each build, once
 * in a static block, an unmodifiable map from every constant's name to a package-qualified class
 * name. getTransformerClass and getEstimatorClass look in that map first and then in a small alias
 * map. Model, Action and ModelAggregationType parse labels through their own unmodifiable maps and
 * fall back to a fixed constant instead of failing. Action.fromString(action, code) also checks
 * estimator names to turn a transform action into a predict action.
 */
package hidden.com.datarobot.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constants implements Serializable {

    public enum Transformers implements Serializable {
        DP,
        PNIA,
        Clipper,
        BINNING,
        ASVR,
        PCCAT,
        OOH,
        CRED1b1,
        PNIA2,
        PNIA3,
        SRDT4,
        Clipper2,
        SquareClipper,
        BTRANSF_CLIP_NO_POLY,
        PTM2,
        BTRANSF4,
        CubeClipper,
        UNIF3,
        DIFF3,
        PNI2,
        PNI,
        ASVC,
        RBFSampler,
        CRED1,
        TextVectorizer,
        RATIO3,
        InverseClipper,
        BTRANSF6,
        SCTXT4,
        ORDCAT2,
        GS,
        RDT5,
        PDM3,
        Nystroem,
        RDT3,
        PDM2,
        PCS,
        RST,
        StandardScaler,
        CALIB,
        BINNING2,
        NDC,
        LINK,
        BIND,
        FDFEATS,
        FDFEATSPDM3,
        ST,
        PPCA,
        BaselineExtractor,
        KMeans,
        VWConverter,
        VWTXT2,
        HISTREG,
        BASEDEV,
        STANDRDT5,
        MCPICK,
        MSFEATS,
        FMULTINTER,
        SeriesScaling,
        SCALESTANDRDT5,
        LOGT;

        /**
         * Derives the target package from this one: "hidden.com.datarobot.common" becomes
         * "hidden.com.datarobot.transformers.", so the code PNIA maps to
         * "hidden.com.datarobot.transformers.PNIA". String.replace swaps every occurrence of
         * "common" in the package name.
         */
        private static final String PACKAGE = Transformers.class.getPackage().getName().replace("common", "transformers").concat(".");
        /**
         * Filled once in the static block below, and unmodifiable afterwards, so any later put
         * throws UnsupportedOperationException.
         */
        private static final Map<String, String> CODE_TO_CLASS_TRANSFORMER;

        static {
            Map<String, String> codeToClassTransformer = new HashMap<>();

            // PACKAGE is declared above this static block, so it is already set when the loop
            // reads it.
            for(Transformers op : Transformers.values()) {
                codeToClassTransformer.put(op.name(), PACKAGE + op.name());
            }

            CODE_TO_CLASS_TRANSFORMER = Collections.unmodifiableMap(codeToClassTransformer);
        }
    }

    /**
     * Tries the enum map first, then an alias map in which PTM3 resolves to the PTM2 class. A code
     * found in neither, including null, yields the text "The class [X] is not found" rather than
     * null or an exception, so a caller that uses the result as a class name fails only when it
     * tries to load it.
     */
    public static String getTransformerClass(String code) {
        // Built on each call, and consulted only for codes that are not Transformers constants.
        Map<String, String> originalTasksToJava = new HashMap<>();
        originalTasksToJava.put("PTM3", "hidden.com.datarobot.transformers.PTM2");
        String clazz = Transformers.CODE_TO_CLASS_TRANSFORMER.get(code);
        if (clazz == null) {
             clazz = originalTasksToJava.getOrDefault(code, String.format("The class [%s] is not found", code));
        }
        return clazz;
    }

    /**
     * ASVC, ASVR and KMeans are also Transformers constants, so the same code maps to the
     * estimators package here and to the transformers package there; which one a caller gets
     * depends on the lookup it uses.
     */
    public enum Estimators implements Serializable {
        ASVC,
        ASVR,
        AutoTunedNGram,
        AVG2,
        AVGBL,
        CART,
        DUMMY,
        EqClassifier,
        GBM,
        GLM,
        GLM2,
        LGBM,
        Linear,
        MEDBL,
        MetaForest,
        RF,
        SKDUMMY,
        TWSL2,
        XGAM,
        XGAM2,
        XGB,
        LinearGAM,
        PLS,
        SGD,
        AutoTunedNGramModeler,
        BaseModeler,
        TransformedInputModeler,
        XLModeler,
        SIDModeler,
        XLFModeler,
        TwoStagesEureqaModeler,
        TwoStagesModeler,
        TwoStagesRatingTableModeler,
        TwoStagesRatingTableModeler2,
        GLMG_with_inf_Code,
        GLMG_with_neg_inf_Code,
        GLMG_with_nan_inf_Code,
        RatingTableModel,
        ModelCollectionModeler,
        ForecastDistanceModeler,
        KMeans,
        KNN,
        VW,
        AUTOARIMA_CODE,
        VARMAX_CODE,
        SVR,
        XRULEFITC,
        Keras,
        ADISOFOR_CAL
        ;
        /**
         * Same derivation as in Transformers, giving "hidden.com.datarobot.estimators.", so GBM
         * maps to "hidden.com.datarobot.estimators.GBM".
         */
        private static final String PACKAGE = Estimators.class.getPackage().getName().replace("common", "estimators").concat(".");
        private static final Map<String, String> CODE_TO_CLASS_ESTIMATOR;
        private static final Set<String> BLENDER_ESTIMATORS;

        static {
            Map<String, String> codeToClassEstimator = new HashMap<>();
            for (Estimators op : Estimators.values()) {
                codeToClassEstimator.put(op.name(), PACKAGE + op.name());
            }

            CODE_TO_CLASS_ESTIMATOR = Collections.unmodifiableMap(codeToClassEstimator);

            // The codes that isBlenderCandidate accepts; each entry is the name of a constant of
            // this enum.
            Set<String> blenderEstimators = new HashSet<>();
            blenderEstimators.add(AVGBL.name());
            blenderEstimators.add(MEDBL.name());
            blenderEstimators.add(Linear.name());
            blenderEstimators.add(GLM.name());
            blenderEstimators.add(LGBM.name());
            blenderEstimators.add(AVG2.name());
            blenderEstimators.add(PLS.name());

            BLENDER_ESTIMATORS = Collections.unmodifiableSet(blenderEstimators);
        }

        /**
         * Exact, case-sensitive match: "GLM" is a candidate, but "glm" and "GLM2" are not. A null
         * name returns false.
         */
        public static boolean isBlenderCandidate(String name) {
            return BLENDER_ESTIMATORS.contains(name);
        }
    }

    public enum Model implements Serializable {
        REGRESSION("regression"),
        CLASSIFICATION("classification"),
        BINARY_CLASSIFICATION("binaryClassification"),
        GENERIC("generic"),
        NON_IMPLEMENTED("non implemented");

        private static final Map<String, Model> STRING_TO_ENUM;
        private final String type;

        static {
            // Keys are each constant's type label, so "non implemented" parses to NON_IMPLEMENTED
            // itself.
            Map<String, Model> stringToModel = new HashMap<>();
            for (Model op : Model.values()) {
                stringToModel.put(op.type, op);
            }
            // These aliases let "binary" and "multiclass" reach the same constants as
            // "binaryClassification" and "classification". The "generic" put repeats an entry the
            // loop already made.
            stringToModel.put("binary", BINARY_CLASSIFICATION);
            stringToModel.put("multiclass", CLASSIFICATION);
            stringToModel.put("generic", GENERIC);

            STRING_TO_ENUM = Collections.unmodifiableMap(stringToModel);
        }

        Model(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Case-sensitive and never throws: "multiclass" gives CLASSIFICATION, while "Regression",
         * an unknown label or null gives NON_IMPLEMENTED.
         */
        public static Model  fromString(String type) {
            return STRING_TO_ENUM.getOrDefault(type, NON_IMPLEMENTED);
        }
    }

    public enum Action implements Serializable {
        TRANSFORM("transform"),
        PREDICT("predict"),
        PREDICT_MARGIN("predict_margin"),
        IDLE("idle"),
        NON_IMPLEMENTED("non implemented");

        private final String action;
        private static final Map<String, Action> STRING_ACTION_MAP;
        /**
         * The estimator codes for which fromString(action, code) rewrites TRANSFORM as PREDICT.
         * Adding a name more than once still leaves a single entry.
         */
        private static final Set<String> UNI_ESTIMATORS;

        static {
            Map<String, Action> stringToEnum = new HashMap<>();
            for (Action op : Action.values()) {
                stringToEnum.put(op.action, op);
            }

            STRING_ACTION_MAP = Collections.unmodifiableMap(stringToEnum);

            Set<String> uniEstimators = new HashSet<>();
            uniEstimators.add(Estimators.AutoTunedNGram.name());
            uniEstimators.add(Estimators.AutoTunedNGramModeler.name());
            uniEstimators.add(Estimators.ASVC.name());
            uniEstimators.add(Estimators.ASVR.name());
            uniEstimators.add(Estimators.BaseModeler.name());
            uniEstimators.add(Estimators.GLMG_with_inf_Code.name());
            uniEstimators.add(Estimators.GLMG_with_nan_inf_Code.name());
            uniEstimators.add(Estimators.GLMG_with_neg_inf_Code.name());
            uniEstimators.add(Estimators.BaseModeler.name());
            uniEstimators.add(Estimators.BaseModeler.name());
            uniEstimators.add(Estimators.ModelCollectionModeler.name());
            uniEstimators.add(Estimators.RatingTableModel.name());
            uniEstimators.add(Estimators.TransformedInputModeler.name());
            uniEstimators.add(Estimators.TwoStagesEureqaModeler.name());
            uniEstimators.add(Estimators.TwoStagesModeler.name());
            uniEstimators.add(Estimators.TwoStagesRatingTableModeler.name());
            uniEstimators.add(Estimators.TwoStagesRatingTableModeler2.name());
            uniEstimators.add(Estimators.XLModeler.name());

            UNI_ESTIMATORS = Collections.unmodifiableSet(uniEstimators);
        }

        Action(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        /**
         * Parses the label as the one-argument form does, then applies the override. ("transform",
         * "XLModeler") gives PREDICT and ("transform", "PNIA") stays TRANSFORM. ("predict_margin",
         * "XLModeler") stays PREDICT_MARGIN, because only TRANSFORM is rewritten.
         */
        public static Action fromString(String action, String code) {
            Action a = STRING_ACTION_MAP.getOrDefault(action, NON_IMPLEMENTED);
            // remedy: some transformers are defined as estimators
            if (a == Action.TRANSFORM && UNI_ESTIMATORS.contains(code))
                return Action.PREDICT;
            return a;
        }

        /**
         * No code-based override here: "transform" always gives TRANSFORM, and an unknown or null
         * label gives NON_IMPLEMENTED.
         */
        public static Action fromString(String action) {
            return STRING_ACTION_MAP.getOrDefault(action, NON_IMPLEMENTED);
        }
    }

    /**
     * Same lookup order as getTransformerClass: first the enum map, then aliases that send
     * LENETCDWC, KERASC, DTC, SHAPRFR and LRCD to the BaseModeler class, and last the not-found
     * message text.
     */
    public static String getEstimatorClass(String code) {
        Map<String, String> originalTasksToJava = new HashMap<>();
        originalTasksToJava.put("LENETCDWC", "hidden.com.datarobot.estimators.BaseModeler");
        originalTasksToJava.put("KERASC", "hidden.com.datarobot.estimators.BaseModeler");
        originalTasksToJava.put("DTC", "hidden.com.datarobot.estimators.BaseModeler");
        originalTasksToJava.put("SHAPRFR", "hidden.com.datarobot.estimators.BaseModeler");
        originalTasksToJava.put("LRCD", "hidden.com.datarobot.estimators.BaseModeler");

        String clazz = Estimators.CODE_TO_CLASS_ESTIMATOR.get(code);
        if (clazz == null) {
            clazz = originalTasksToJava.getOrDefault(code, String.format("The class [%s] is not found", code));
        }
        return clazz;
    }

    public enum ModelAggregationType implements Serializable {
        REGULAR("regular"),
        FD_SPLITS("fd_splits"),
        COMBINED("combined");

        private static final Map<String, ModelAggregationType> STRING_TO_ENUM;
        private final String type;

        static {
            Map<String, ModelAggregationType> stringToModel = new HashMap<>();
            for (ModelAggregationType op : ModelAggregationType.values()) {
                stringToModel.put(op.type, op);
            }

            STRING_TO_ENUM = Collections.unmodifiableMap(stringToModel);
        }

        ModelAggregationType(String type) {
            this.type = type;
        }

        /**
         * Unlike Model and Action, an unrecognised or null label falls back to REGULAR, so
         * "fd-splits" parses as REGULAR rather than FD_SPLITS.
         */
        public static ModelAggregationType  fromString(String type) {
            return STRING_TO_ENUM.getOrDefault(type, REGULAR);
        }

        public String getType() {
            return type;
        }
    }
}
