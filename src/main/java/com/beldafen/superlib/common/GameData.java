package com.beldafen.superlib.common;

/**
 * Game data handed on to the channel as it is.
 */
public class GameData {
}
