package com.example.itemframeplus;

import java.io.File;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Starts the stand-in game once on the built jar, as the example host does, and runs each test
 * class inside its class loader, against the transformed game classes.
 */
public class GameRunner extends BlockJUnit4ClassRunner {
    public static final File MOD_JAR = new File("target/itemframeplus-1.0.jar");

    private static LaunchClassLoader game;

    public GameRunner(Class<?> testClass) throws InitializationError {
        super(loadInGame(testClass));
    }

    /**
     * Synchronized so the game starts only once. Every test class then shares one loader and its
     * static config, which is why tests restore config after each run.
     */
    private static synchronized Class<?> loadInGame(Class<?> testClass) throws InitializationError {
        try {
            if (game == null) {
                game = Launch.start(MOD_JAR, new File("target/test-config"));
            }
            // Loading by name through the game loader, instead of using testClass itself, makes
            // the tests run against the transformed classes.
            return game.loadClass(testClass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
