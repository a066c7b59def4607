/*
 * MediaSource implementation carrying no data of its own.
 */
package com.bridevex.ringtones.model;

public class StreamSource implements MediaSource {
}
