// Stand-in for Fabric Loader's Knot class loader: loads the game, the mods and the Mixin library afresh for
// each run, and passes the game classes through the Mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BinaryOperator;

public final class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
            "kotlin.", "com.google.gson.", "org.objectweb.asm.", "org.slf4j.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            StandInLauncher.class.getName(), GameClassLoader.class.getName()};

    static {
        registerAsParallelCapable();
    }

    /** Set once Mixin is ready: (class name, bytes) to transformed bytes. */
    public volatile BinaryOperator<Object> transformer;

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                // Only game classes pass through the Mixin transformer here. Knot also passes mod
                // classes through it, so here a mixin that targets a mod class takes no effect.
                if (transformer != null && name.startsWith("net.minecraft.")) bytes = (byte[]) transformer.apply(name, bytes);
                String pkg = name.substring(0, Math.max(0, name.lastIndexOf('.')));
                if (getDefinedPackage(pkg) == null) definePackage(pkg, null, null, null, null, null, null, null);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
