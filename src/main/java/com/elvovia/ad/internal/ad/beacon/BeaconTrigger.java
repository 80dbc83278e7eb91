/*
 * Immutable trigger with a category, a source type, a time in milliseconds and a progress
 * fraction, compared by value. Equality and hashing use the fixed-point progress field rather than
 * the raw double.
 */
package com.elvovia.ad.internal.ad.beacon;

public class BeaconTrigger {
  public final BeaconCategory category;
  public final BeaconSource type;
  public final long timeMillis;
  public final double progress;
  public final int progressMicros;

  public BeaconTrigger(final BeaconCategory category, final BeaconSource type,
      final long timeMillis, final double progress) {
    this.category = category;
    this.type = type;
    this.timeMillis = timeMillis;
    this.progress = progress;
    // Progress is truncated to millionths, so 0.5 gives 500000 and 0.1234567 gives 123456; two
    // progress values that differ only below one millionth therefore compare equal.
    this.progressMicros = (int) (progress * 1000000);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BeaconTrigger)) {
      return false;
    }
    final BeaconTrigger other = (BeaconTrigger)obj;
    return this.category == other.category
        && this.type == other.type
        && this.timeMillis == other.timeMillis
        && this.progressMicros == other.progressMicros;
  }

  @Override
  public int hashCode() {
    final int prime = 2969;
    int result = 1;
    // Hashes the two enum codes, the low 32 bits of timeMillis and progressMicros, the same fields
    // that equals compares.
    result = prime * result + category.value;
    result = prime * result + type.value;
    result = prime * result + (int)timeMillis;
    result = prime * result + progressMicros;
    return result;
  }
}
