package com.example.itemframeplus.core;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/**
 * The coremod's loading plugin, named by the jar manifest's {@code FMLCorePlugin}: hands
 * {@link ItemFrameTransformer} to FML.
 */
public class ItemFramePlusLoadingPlugin implements IFMLLoadingPlugin {

    /**
     * Returning null requests no extra libraries.
     */
    @Override
    public String[] getLibraryRequestClass() {
        return null;
    }

    @Override
    public String[] getASMTransformerClass() {
        // FML loads the transformer by this class name. StartTest expects exactly this one-element
        // array, with the transformer first in the loader's list.
        return new String[] { ItemFrameTransformer.class.getName() };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }
}
