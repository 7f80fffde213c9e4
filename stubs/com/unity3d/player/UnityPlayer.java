package com.unity3d.player;

/**
 * Stand-in for Unity's player, the host engine that loads this plug-in and is not served: it
 * prints what the plug-in sends to the game, and keeps it for whoever drives the plug-in.
 */
public class UnityPlayer {

    public static final java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        final String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        sent.add(line);
    }
}
