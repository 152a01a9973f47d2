package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Stand-in for AndEngine GLES1: the camera is stretched over the whole surface.
 */
public class FillResolutionPolicy implements IResolutionPolicy {
}
