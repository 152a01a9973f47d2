package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

/**
 * Stand-in for AndEngine GLES1: an entity with an area that can take touches.
 */
public interface IShape extends IEntity, Scene.ITouchArea {
}
