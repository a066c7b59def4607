/*
 * MediaSource carrying one text string, set by its constructor and publicly writable.
 */
package com.bridevex.ringtones.model;

public class TextSource implements MediaSource {
    public String text = "";

    public TextSource(String text) {
        this.text = text;
    }
}
