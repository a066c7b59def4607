package com.bridevex.ringtones.errors;

import com.bridevex.ringtones.model.MediaInfo;

import h.a.w.e_2;

public final class FailOnError implements e_2 {

  private final MediaInfo ringtone;

  public FailOnError(MediaInfo ringtone) {
    this.ringtone = ringtone;
  }

  @Override
  public final Object apply(Object error) throws Exception {
    SourceResolver.access$29300(ringtone, (Throwable) error);
    return ringtone;
  }

}
