/*
 * Declares a nested permission class with no members, and nothing else.
 */
package com.prilaro.telcellpassatiempo;

public final class Manifest {
  public static final class permission {
  }
}
