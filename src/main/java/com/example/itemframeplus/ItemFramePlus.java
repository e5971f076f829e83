/*
 * Forge mod entry point. Pre-initialization hands the suggested configuration file to
 * MapStyleConfig. Initialization then registers an ItemFrameSoundHandler on the Forge event bus so
 * that its sound-load subscriber receives events.
 */
package com.example.itemframeplus;

import com.example.itemframeplus.core.ItemFrameSoundHandler;
import com.example.itemframeplus.core.MapStyleConfig;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import net.minecraftforge.common.MinecraftForge;

@Mod(modid = ItemFramePlus.MODID, name = "ItemFrame Plus", version = ItemFramePlus.VERSION)
public class ItemFramePlus {
    public static final String MODID = "itemframeplus";
    public static final String VERSION = "1.0";

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Forge runs pre-init before init, so the config flags are set before the handler is
        // registered.
        MapStyleConfig.load(event.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(new ItemFrameSoundHandler());
    }
}
