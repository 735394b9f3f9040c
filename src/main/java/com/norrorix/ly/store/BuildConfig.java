package com.norrorix.ly.store;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
