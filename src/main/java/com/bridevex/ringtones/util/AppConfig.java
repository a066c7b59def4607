package com.bridevex.ringtones.util;

/** Made by each InfoItemsFragment constructor; the settings themselves are read from AppState. */
public class AppConfig {
}
