/*
 * MediaSource implementation with no fields or methods.
 */
package com.bridevex.ringtones.model;

public class LiveSource implements MediaSource {
}
