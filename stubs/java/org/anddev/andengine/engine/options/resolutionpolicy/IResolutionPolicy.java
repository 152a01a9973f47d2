package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Stand-in for AndEngine GLES1: how the camera fits the surface.
 */
public interface IResolutionPolicy {
}
