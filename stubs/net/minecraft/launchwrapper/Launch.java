// Stand-in for LaunchWrapper's Launch and FML's coremod start-up: starts the stand-in game on a coremod jar.
package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Usage: {@code Launch <mod jar> <config folder>}. Reads the jar's {@code FMLCorePlugin}, registers the
 * plugin's transformers, loads the game classes through them, then lets FML load the jar's mods.
 */
public class Launch {
    private static final String[] GAME_CLASSES = {
            "net.minecraft.entity.DataWatcher", "net.minecraft.entity.item.EntityItemFrame",
            "net.minecraft.item.ItemHangingEntity", "net.minecraft.item.ItemMap",
            "net.minecraft.world.storage.MapData", "net.minecraft.inventory.ContainerWorkbench"
    };

    /**
     * LaunchWrapper's main takes game and tweaker arguments; this one takes just the coremod jar
     * and config folder.
     */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), new File(args[1]));
    }

    public static LaunchClassLoader start(File modJar, File configDir) throws Exception {
        List<URL> sources = new ArrayList<URL>();
        sources.add(modJar.toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            sources.add(new File(entry).toURI().toURL());
        }
        LaunchClassLoader loader = new LaunchClassLoader(sources.toArray(new URL[0]), Launch.class.getClassLoader());

        JarFile jar = new JarFile(modJar);
        Attributes manifest = jar.getManifest().getMainAttributes();
        Class<?> pluginClass = loader.loadClass(manifest.getValue("FMLCorePlugin"));
        Object plugin = pluginClass.newInstance();
        // FML also calls the plugin's injectData and setup class; here only the transformer list
        // is used.
        for (String transformer : (String[]) pluginClass.getMethod("getASMTransformerClass").invoke(plugin)) {
            loader.registerTransformer(transformer);
        }
        for (String gameClass : GAME_CLASSES) {
            Class.forName(gameClass, false, loader);
        }

        List<String> modClasses = new ArrayList<String>();
        if ("true".equals(manifest.getValue("FMLCorePluginContainsFMLMod"))) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                String entry = entries.nextElement().getName();
                if (entry.endsWith(".class")) {
                    modClasses.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                }
            }
        }
        jar.close();
        loader.loadClass("cpw.mods.fml.common.Loader").getMethod("loadMods", List.class, File.class)
                .invoke(null, modClasses, configDir);
        return loader;
    }
}
