/*
 * Passes each item through unchanged. Before that, it hands the item, cast to MediaInfo, to
 * SourceResolver.access$28900, together with the stored counter, stream type, flag and ringtone.
 */
package com.bridevex.ringtones.errors;

import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.StreamType;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CountdownOnError implements Function {

  /**
   * Same AtomicInteger object the caller passed in, so every holder of it shares one count.
   */
  private final AtomicInteger counter;
  private final StreamType source;
  private final AtomicBoolean flag;
  private final MediaInfo ringtone;

  public CountdownOnError(
      AtomicInteger counter,
      StreamType source,
      AtomicBoolean flag,
      MediaInfo ringtone) {
    this.counter = counter;
    this.source = source;
    this.flag = flag;
    this.ringtone = ringtone;
  }

  @Override
  public final Object apply(Object value) throws Exception {
    // An item that is not a MediaInfo throws ClassCastException here.
    SourceResolver.access$28900(counter, source, flag, ringtone, (MediaInfo) value);
    // Returns the incoming item, not the stored ringtone as the sibling handlers do.
    return value;
  }

}
