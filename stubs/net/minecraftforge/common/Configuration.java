// Stand-in for Forge's Configuration: reads and writes a .cfg file of category blocks and typed properties.
package net.minecraftforge.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file holds {@code category { ... }} blocks of {@code T:name=value} lines, each with its
 * {@code # comment} above.
 */
public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();
    private boolean changed;

    /**
     * Unlike Forge's constructor, which calls load itself, this one does not read the file, so
     * callers must call load.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public void load() {
        if (!file.exists()) return;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                Map<String, Property> category = null;
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.endsWith("{")) {
                        category = category(line.substring(0, line.length() - 1).trim());
                    } else if (line.equals("}")) {
                        category = null;
                    } else if (category != null && line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 0) {
                        int equals = line.indexOf('=');
                        category.put(line.substring(2, equals), new Property(line.charAt(0), line.substring(equals + 1), null));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
    }

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        Map<String, Property> properties = category(category);
        Property property = properties.get(key);
        if (property == null) {
            property = new Property('B', Boolean.toString(defaultValue), comment);
            properties.put(key, property);
            changed = true;
        } else if (comment != null) {
            property.comment = comment;
        }
        return property;
    }

    public boolean hasChanged() {
        return changed;
    }

    public void save() {
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            PrintWriter out = new PrintWriter(file, "UTF-8");
            try {
                out.println("# Configuration file");
                for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
                    out.println();
                    out.println(category.getKey() + " {");
                    for (Map.Entry<String, Property> entry : category.getValue().entrySet()) {
                        Property property = entry.getValue();
                        if (property.comment != null) out.println("    # " + property.comment);
                        out.println("    " + property.type + ":" + entry.getKey() + "=" + property.value);
                    }
                    out.println("}");
                }
            } finally {
                out.close();
            }
            changed = false;
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
    }

    private Map<String, Property> category(String name) {
        Map<String, Property> properties = categories.get(name);
        if (properties == null) {
            properties = new LinkedHashMap<String, Property>();
            categories.put(name, properties);
        }
        return properties;
    }
}
