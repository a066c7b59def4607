package com.bridevex.ringtones.extractor;

/** The extractor side's name for the one holder, network.NetworkHolder. */
public class NetworkHolder extends com.bridevex.ringtones.network.NetworkHolder {
}
