// Stand-in for LaunchWrapper's LaunchClassLoader: loads the game and the mods, passing class bytes through the transformers.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
    /**
     * Every class under these prefixes comes from the parent; LaunchWrapper loads some of its
     * excluded packages itself, only skipping the transformers.
     */
    private static final String[] PARENT_PACKAGES = {
            "java.", "sun.", "org.objectweb.asm.", "com.google.", "org.junit.", "net.minecraft.launchwrapper."
    };

    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

    public LaunchClassLoader(URL[] sources, ClassLoader parent) {
        super(sources, parent);
    }

    public void registerTransformer(String transformerClassName) throws Exception {
        // LaunchWrapper logs a transformer that fails to load; here the exception reaches the
        // caller.
        transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
    }

    public List<IClassTransformer> getTransformers() {
        return transformers;
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        Class<?> loaded = findLoadedClass(name);
        if (loaded != null) {
            return loaded;
        }
        URL source = findResource(name.replace('.', '/') + ".class");
        if (source == null) {
            return super.loadClass(name, resolve);
        }
        byte[] bytes;
        try {
            bytes = read(source);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        for (IClassTransformer transformer : transformers) {
            bytes = transformer.transform(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Mod resources (sounds) come from the mod's own jar first. */
    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }

    private static byte[] read(URL source) throws IOException {
        InputStream in = source.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
