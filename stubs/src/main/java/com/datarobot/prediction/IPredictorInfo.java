/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

/**
 * What every model tells about itself. The program finds a model on the classpath by its id.
 */
public interface IPredictorInfo {
    String getModelId();
}
