// Stand-in for Minecraft's SoundManager: the sound pool that "domain:file.ogg" resources are added to.
package net.minecraft.client.audio;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundManager {
    /** Sound files by name without digits and extension, as "domain:name". */
    public static final Map<String, List<URL>> sounds = new HashMap<String, List<URL>>();

    /** Adds the sound "domain:path.ogg", found at assets/domain/sound/path.ogg. */
    public void func_77372_a(String sound) {
        String domain = sound.substring(0, sound.indexOf(':'));
        String path = sound.substring(domain.length() + 1);
        URL file = SoundManager.class.getClassLoader().getResource("assets/" + domain + "/sound/" + path);
        if (file == null) {
            System.err.println("[SoundManager] WARNING: sound file for " + sound + " is missing");
            return;
        }
        String name = domain + ":" + path.substring(0, path.lastIndexOf('.')).replaceAll("[0-9]+$", "");
        if (!sounds.containsKey(name)) {
            sounds.put(name, new ArrayList<URL>());
        }
        sounds.get(name).add(file);
    }
}
