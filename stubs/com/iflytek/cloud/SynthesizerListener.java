/*
 * Stand-in for iFlytek's cloud speech SDK type; the app passes none, so it has no methods.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
}
