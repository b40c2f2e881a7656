package app.camera.config;

import core.LazyValue;

import lazy.LazyFactory;

public abstract class SharedConfig {
  /**
   * Single LazyValue shared by every caller, built from ApiServiceInitializer.instance.
   */
  public static final LazyValue defaultFilter = LazyFactory.of(ApiServiceInitializer.instance);
}
