// Stand-in for Unity's player bridge: messages to the game are printed and kept for tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Messages sent so far, as "obj method param" (test read-out). */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String param) {
        String text = obj + " " + method + " " + param;
        System.out.println("UnitySendMessage " + text);
        messages.add(text);
    }
}
