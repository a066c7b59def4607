/*
 * Maps an error to its ringtone: apply hands the stored ringtone and the error to
 * SourceResolver.access$29000, then returns that same ringtone.
 */
package com.bridevex.ringtones.errors;

import com.bridevex.ringtones.model.MediaInfo;

import io.reactivex.functions.Function;

public final class CancelOnError implements Function {

  private final MediaInfo ringtone;

  public CancelOnError(MediaInfo ringtone) {
    this.ringtone = ringtone;
  }

  @Override
  public final Object apply(Object error) throws Exception {
    SourceResolver.access$29000(ringtone, (Throwable) error);
    return ringtone;
  }

}
