package SelteVia;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Process-wide map from key to class loader. Every access goes through lock.
 */
class ClassLoaderRegistry {
    private static final ClassLoaderRegistry INSTANCE = new ClassLoaderRegistry();
    
    /**
     * Hashtable rejects null keys and values, so a null key or loader throws NullPointerException.
     */
    private Hashtable loaders = new Hashtable();
    private Object lock = new Object();
    
    public static ClassLoaderRegistry getInstance() {
        return INSTANCE;
    }
    
    /**
     * Registers a class loader for the specified class loader key.
     * @param key The lookup key.
     * @param loader The class loader to register.
     */
    public static void registerLoader(String key, ClassLoader loader) {
        getInstance().putLoader(key, loader);
    }

    /**
     * Gets a class loader based on the specified class loader key.
     * @param key The lookup key.
     */
    public static ClassLoader getLoader(String key)throws IOException {
        return getInstance().getOrCreateLoader(key);
    }
    
    private ClassLoaderRegistry() {
    }
    
    /**
     * Registers a class loader for the specified class loader key.
     * @param key The lookup key.
     * @param loader The class loader to register.
     */
    public void putLoader(String key, ClassLoader loader) {
        synchronized (lock) {
            loaders.put(key, loader);
        }
    }

    /**
     * Gets a class loader based on the specified class loader key,
     * creating and registering one if none exists yet.
     * @param key The lookup key.
     */
    public ClassLoader getOrCreateLoader(String key)throws IOException {
        // The check and the insert share one lock, so concurrent callers with the same key get one
        // loader. The nested putLoader re-enters the same monitor.
        synchronized (lock) {
            ClassLoader loader = (ClassLoader)loaders.get(key);
            if (loader == null) {
                // New loaders take this class's loader as their parent.
                loader = new NamedClassLoader(key, getClass().getClassLoader());
                putLoader(key, loader);
            }
            return loader;
        }
    }
}
