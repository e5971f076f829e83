// Stand-in for FML 1.6.4's IFMLLoadingPlugin: the methods FML calls on a coremod's loading plugin.
package cpw.mods.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin {
    @Deprecated
    String[] getLibraryRequestClass();

    String[] getASMTransformerClass();

    String getModContainerClass();

    String getSetupClass();

    void injectData(Map<String, Object> data);
}
