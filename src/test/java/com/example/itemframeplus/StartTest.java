/*
 * Checks start-up and the config file. The manifest's plugin names the transformer, the game class
 * loader runs it first, and preInit writes itemframeplus.cfg and then reads it back.
 * MapStyleConfig is static and shared across test classes, so restoreConfig resets newStyleMaps
 * after each test.
 */
package com.example.itemframeplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import com.example.itemframeplus.core.ItemFrameTransformer;
import com.example.itemframeplus.core.MapStyleConfig;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.world.World;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreConfig() {
        MapStyleConfig.newStyleMaps = true;
    }

    @Test
    public void manifestPluginRegistersTheTransformerAndTheModStarts() throws Exception {
        JarFile jar = new JarFile(GameRunner.MOD_JAR);
        String plugin = jar.getManifest().getMainAttributes().getValue("FMLCorePlugin");
        jar.close();
        // The plugin class named in the manifest is created reflectively, and its transformer list
        // must be exactly ItemFrameTransformer.
        assertArrayEquals(new String[] {ItemFrameTransformer.class.getName()},
                ((IFMLLoadingPlugin) Class.forName(plugin).newInstance()).getASMTransformerClass());

        LaunchClassLoader loader = (LaunchClassLoader) getClass().getClassLoader();
        // This class was loaded by GameRunner's LaunchClassLoader, so these are the game's
        // transformers. A width of 12 shows the frame class was patched, and the config file
        // exists because the game was started.
        assertTrue(loader.getTransformers().get(0) instanceof ItemFrameTransformer);
        assertEquals(12, new EntityItemFrame(new World()).func_82329_d());
        assertTrue(new File("target/test-config/itemframeplus.cfg").isFile());
    }

    @Test
    public void configIsWrittenWithDefaultsAndEditedValuesAreReadBack() throws Exception {
        ItemFramePlus mod = new ItemFramePlus();
        // A fresh folder gets the defaults, each key written under the maps category with its
        // comment and a four-space indent.
        mod.preInit(new FMLPreInitializationEvent(folder.getRoot(), ItemFramePlus.MODID));
        File file = new File(folder.getRoot(), "itemframeplus.cfg");
        String written = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(written.contains("maps {\n    # Use newer-style map updating, packet batching, and scaling behavior.\n"
                + "    B:newStyleMaps=true\n"));
        assertTrue(written.contains("    # Fix shift-clicking a map scaling recipe so the zoomed map is actually created.\n"
                + "    B:fixMapShiftClick=true\n"));
        assertTrue(written.contains("    # Render explored void on maps as stone-gray instead of transparent.\n"
                + "    B:stoneVoidMaps=true\n"));

        String edited = written.replace("B:newStyleMaps=true", "B:newStyleMaps=false");
        Files.write(file.toPath(), edited.getBytes("UTF-8"));
        // Running preInit again reads the edited false back and leaves the other keys at their
        // defaults. It also writes the file back exactly as edited.
        mod.preInit(new FMLPreInitializationEvent(folder.getRoot(), ItemFramePlus.MODID));
        assertFalse(MapStyleConfig.newStyleMaps);
        assertTrue(MapStyleConfig.fixMapShiftClick);
        assertEquals(edited, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
