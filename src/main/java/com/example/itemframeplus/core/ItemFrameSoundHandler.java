/*
 * Listens for Forge's sound-load event and, after logging one line, passes the mod's item-frame
 * sound file names to the event's sound manager. It passes four numbered variants each for
 * add_item, place, remove_item and rotate_item, and three for break.
 */
package com.example.itemframeplus.core;

import net.minecraftforge.client.event.sound.SoundLoadEvent;
import net.minecraftforge.event.ForgeSubscribe;

public class ItemFrameSoundHandler {

    @ForgeSubscribe
    public void onSoundLoad(SoundLoadEvent event) {
        System.out.println("[ItemFramePlus] Loading item-frame sounds");
        // Variants start at 1, giving names such as itemframeplus:place1.ogg through
        // itemframeplus:place4.ogg.
        for (int n = 1; n <= 4; n++) {
            event.manager.func_77372_a("itemframeplus:add_item" + n + ".ogg");
            event.manager.func_77372_a("itemframeplus:place" + n + ".ogg");
            event.manager.func_77372_a("itemframeplus:remove_item" + n + ".ogg");
            event.manager.func_77372_a("itemframeplus:rotate_item" + n + ".ogg");
        }
        for (int n = 1; n <= 3; n++) {
            event.manager.func_77372_a("itemframeplus:break" + n + ".ogg");
        }
    }
}
