// Stand-in for FML's mod loader: constructs the @Mod classes, runs their start-up events, then loads sounds.
package cpw.mods.fml.common;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import net.minecraft.client.audio.SoundManager;
import net.minecraftforge.client.event.sound.SoundLoadEvent;
import net.minecraftforge.common.MinecraftForge;

public class Loader {

    public static void loadMods(List<String> classNames, File configDir) throws Exception {
        List<Object> mods = new ArrayList<Object>();
        for (String name : classNames) {
            Class<?> type = Class.forName(name, false, Loader.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                Object instance = type.newInstance();
                // Unlike FML, each mod gets its pre-initialization event as soon as it is
                // constructed, and no post-initialization event is ever sent.
                send(instance, new FMLPreInitializationEvent(configDir, mod.modid()));
                mods.add(instance);
            }
        }
        for (Object mod : mods) {
            send(mod, new FMLInitializationEvent());
        }
        MinecraftForge.EVENT_BUS.post(new SoundLoadEvent(new SoundManager()));
    }

    private static void send(Object mod, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }
}
