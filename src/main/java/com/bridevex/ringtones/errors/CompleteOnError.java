/*
 * Maps an error to its ringtone: apply hands the stored flag, progress callback and ringtone, plus
 * the error, to SourceResolver.access$28700, then returns the ringtone.
 */
package com.bridevex.ringtones.errors;

import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.player.core.Player;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CompleteOnError implements Function {

  /**
   * Same AtomicBoolean object the caller passed in, so any other holder of it sees the same value.
   */
  private final AtomicBoolean flag;
  private final Player.ProgressCallback listener;
  private final MediaInfo ringtone;

  public CompleteOnError(
      AtomicBoolean flag,
      Player.ProgressCallback listener,
      MediaInfo ringtone) {
    this.flag = flag;
    this.listener = listener;
    this.ringtone = ringtone;
  }

  @Override
  public final Object apply(Object error) throws Exception {
    // The cast expects a Throwable; any other argument throws ClassCastException before the
    // accessor is called.
    SourceResolver.access$28700(flag, listener, ringtone, (Throwable) error);
    return ringtone;
  }

}
