package com.bridevex.ringtones.errors;

import com.bridevex.ringtones.model.MediaInfo;

import h.a.w.e_2;

public final class CancelOnError implements e_2 {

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
