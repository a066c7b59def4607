/*
 * Marker interface with no methods, implemented by FileSource, LiveSource, StreamSource and
 * TextSource.
 */
package com.bridevex.ringtones.model;

public interface MediaSource {
}
