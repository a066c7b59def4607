/*
 * Empty MediaSource implementation that holds no state.
 */
package com.bridevex.ringtones.model;

public class FileSource implements MediaSource {
}
