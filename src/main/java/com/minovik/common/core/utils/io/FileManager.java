/*
 * Resolves the app's storage roots once each and hands out named subdirectories under them,
 * creating folders on demand. The cache root, the general root and the private cache are each
 * found by a resolver that is run under a lock and stored in a volatile field. The temp root is
 * the ".files" folder inside the cache root, so it depends on the cache root. Each subdirectory
 * lookup goes through a per-root concurrent map that also serves as that root's lock. Calling
 * reset clears every root and map, so the next lookup resolves everything again from the current
 * device state.
 */
package com.minovik.common.core.utils.io;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;
import com.google.common.base.Supplier;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.async.Async;
import com.minovik.common.core.utils.concurrent.SafeRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves and caches the app's storage directories.
 */
public class FileManager {

    /**
     * Each map caches subdirectories by name and is also the lock for its root field, so reset and
     * lazy resolution of that root exclude each other. The maps are concurrent, because lookups
     * run without the lock.
     */
    private final Map<String, File> cacheSubdirs = new ConcurrentHashMap<>();
    /**
     * Each of these maps pairs with the root field of the same name below: the map's monitor
     * guards writes to that field, and the map holds subdirectories under that root.
     */
    private final Map<String, File> rootSubdirs = new ConcurrentHashMap<>();
    private final Map<String, File> tmpSubdirs = new ConcurrentHashMap<>();
    private final Map<String, File> privateSubdirs = new ConcurrentHashMap<>();
    public static final String APP_STORAGE_ROOT = "minovik";
    /**
     * Volatile because resolveOnce and ensureTmpDir read these fields outside any lock; without it
     * another thread could see a partly built value or keep seeing a stale null.
     */
    private volatile File cacheRoot;
    private volatile File privateCacheDir;
    private volatile File rootDir;
    private volatile File tmpDir;


    public File getCacheDir() {
        // Gives the ".cache" folder inside the cache root, one of the two marker folders that
        // findCacheRoot requires.
        return getDirInCache(".cache");
    }

    public File getDirInCache(String subDir) {
        // The root resolved here, not the field, which a reset on another thread may clear.
        return getOrCreateSubdir(cacheSubdirs, ensureCacheRoot(), subDir);
    }

    public File getDirInRoot(String subDir) {
        // The root resolved here, not the field, which a reset on another thread may clear.
        return getOrCreateSubdir(rootSubdirs, ensureRootDir(), subDir);
    }

    /**
     * The tmp root is itself "<cacheRoot>/.files", so getDirInTmp("img") gives
     * "<cacheRoot>/.files/img".
     */
    public File getDirInTmp(String subDir) {
        // The root resolved here, not the field, which a reset on another thread may clear.
        return getOrCreateSubdir(tmpSubdirs, ensureTmpDir(), subDir);
    }

    public File getPrivateCacheDir() {
        // Within this class the private map is used only as a lock and is cleared on reset; no
        // subdirectories are ever added to it.
        return resolveOnce(privateSubdirs,
                new Reference<File>() {
                    @Override
                    public File get() {
                        return privateCacheDir;
                    }

                    @Override
                    public void set(File value) {
                        privateCacheDir = value;
                    }
                },
                FileManager.this::createPrivateCacheDir
        );
    }

    @Deprecated
    public File getRootDir() {
        return ensureRootDir();
    }

    public File getTmpDir() {
        return ensureTmpDir();
    }

    /**
     * Each root is cleared together with its map under that map's lock, so a thread resolving the
     * same root never sees the field and the map out of step. The locks are taken one after
     * another, never nested.
     */
    public void reset() {
        synchronized (cacheSubdirs) {
            cacheRoot = null;
            cacheSubdirs.clear();
        }
        synchronized (rootSubdirs) {
            rootDir = null;
            rootSubdirs.clear();
        }
        synchronized (tmpSubdirs) {
            tmpDir = null;
            tmpSubdirs.clear();
        }
        synchronized (privateSubdirs) {
            privateCacheDir = null;
            privateSubdirs.clear();
        }
    }

    public static FileManager getInstance() {
        return Singleton.instance;
    }

    // Holder for singleton
    public static class Singleton {
        /**
         * The JVM initialises the holder class on the first getInstance call, so the instance is
         * created once and lazily without explicit locking.
         */
        private static final FileManager instance = new FileManager();

        private Singleton() {
        }
    }

    /**
     * Double-checked lookup: the lock-free get covers the common hit, and the second get under the
     * lock keeps two threads from both creating and storing the same entry.
     */
    private File getOrCreateSubdir(@NonNull Map<String, File> container,
                                   @NonNull File parent,
                                   @NonNull String subDir) {
        File directory = container.get(subDir);
        if (directory == null) {
            synchronized (container) {
                directory = container.get(subDir);
                if (directory == null) {
                    directory = new File(parent, subDir);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    container.put(subDir, directory);
                }
            }
        }
        // Runs even on a cache hit, so a folder deleted since it was cached is recreated before
        // being returned. The mkdirs result is not checked, so the caller may still receive a path
        // that does not exist.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    private File ensureCacheRoot() {
        return resolveOnce(cacheSubdirs,
                new Reference<File>() {
                    @Override
                    public File get() {
                        return cacheRoot;
                    }

                    @Override
                    public void set(File value) {
                        cacheRoot = value;
                    }
                },
                FileManager.this::findCacheRoot
        );
    }

    private File ensureRootDir() {
        return resolveOnce(rootSubdirs,
                new Reference<File>() {
                    @Override
                    public File get() {
                        return rootDir;
                    }

                    @Override
                    public void set(File value) {
                        rootDir = value;
                    }
                },
                FileManager.this::findRootDir
        );
    }

    /**
     * Holds the tmpSubdirs lock while getDirInCache takes the cacheSubdirs lock, so the lock order
     * is tmp then cache. Code that nests them in the opposite order could deadlock with this
     * method.
     */
    private File ensureTmpDir() {
        if (tmpDir == null) {
            synchronized (tmpSubdirs) {
                if (tmpDir == null) {
                    tmpDir = getDirInCache(".files");
                }
            }
        }

        return tmpDir;
    }

    /**
     * A directory counts as usable only when FileUtils.isValidDir accepts it and it also exists as
     * a directory.
     */
    private boolean isUsableDir(File dir) {
        return FileUtils.isValidDir(dir) && dir.isDirectory();
    }

    /**
     * Runs the resolver once, under the given lock, while the referenced field is null. If the
     * resolver returns null the field stays null, so the next call runs the resolver again.
     */
    private File resolveOnce(@NonNull Object lock, @NonNull Reference<File> ref, @NonNull Supplier<File> resolver) {
        if (ref.get() == null) {
            synchronized (lock) {
                if (ref.get() == null) {
                    ref.set(resolver.get());
                }
            }
        }

        return ref.get();
    }

    /**
     * Candidates in order: external cache dir, external "minovik" folder, internal cache dir. The
     * first usable one that can hold both ".cache" and ".files" becomes the root.
     */
    private File findCacheRoot() {
        Context context = Utils.context();
        // Holds at most three candidates: two when external storage is mounted, plus the internal
        // one.
        final List<File> cacheDirs = new ArrayList<>(6);
        // 1.Try External cache dir
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard != null) {
                File externalCacheDir = null;
                try {
                    externalCacheDir = context.getExternalCacheDir();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (externalCacheDir == null) {
                    // Manually construct external cache dir
                    String externalCachePath = "/Android/data/" + context.getPackageName() +
                            "/cache/";
                    externalCacheDir = new File(sdCard.getPath() + externalCachePath);
                }
                cacheDirs.add(externalCacheDir);
                cacheDirs.add(new File(sdCard, APP_STORAGE_ROOT));
            }
        }
        // 2.Try InternalStorage cache dir
        File dataCacheDir = context.getCacheDir();
        // When getCacheDir returns null, the path is built by hand from the data directory and the
        // package name.
        if (dataCacheDir == null) {
            dataCacheDir = new File(android.os.Environment.getDataDirectory().getPath() +
                    "/data/" + context.getPackageName() + "/cache/");
        }
        cacheDirs.add(dataCacheDir);

        // 3.Use the first usable candidate
        for (@Nullable File cacheDir : cacheDirs) {
            if (cacheDir != null && isUsableDir(cacheDir)) {
                File cacheTag = new File(cacheDir, ".cache");
                File filesTag = new File(cacheDir, ".files");
                if (cacheTag.exists() || cacheTag.mkdir()) {
                    if (filesTag.exists() || filesTag.mkdir()) {
                        // Removing the chosen root from the list during the for-each is safe only
                        // because the method returns right after. Going on with the loop would
                        // throw ConcurrentModificationException. The background task then reads
                        // the same list, so it must not change after submission.
                        cacheDirs.remove(cacheDir);
                        // Clean up the sub dirs in the remaining candidates
                        Async.submit(new SafeRunnable() {
                            @Override
                            public void doRun() {
                                for (File dir : cacheDirs) {
                                    if (dir != null) {
                                        FileUtils.deleteQuietly(new File(dir, ".cache"));
                                        FileUtils.deleteQuietly(new File(dir, ".files"));
                                    }
                                }
                            }
                        });

                        return cacheDir;
                    }
                }

            }
        }

        // 4. If all tests are failed, use the internal cache dir
        return dataCacheDir;
    }

    /**
     * Context.getDir creates the folder when needed; the mkdir result is ignored.
     */
    private File createPrivateCacheDir() {
        Context context = Utils.context();
        File dir = context.getDir("cache", Context.MODE_PRIVATE);
        dir.mkdir();
        return dir;
    }

    /**
     * Order: external "minovik" folder, app external files dir, then the private "gdata" dir. The
     * last is returned even when unusable, after a debug log.
     */
    private File findRootDir() {
        Context context = Utils.context();
        File rootDir = new File(Environment.getExternalStorageDirectory(), APP_STORAGE_ROOT);
        if (isUsableDir(rootDir)) {
            return rootDir;
        }
        rootDir = context.getExternalFilesDir(null);
        if (isUsableDir(rootDir)) {
            return rootDir;
        }
        rootDir = context.getDir("gdata", Context.MODE_PRIVATE);
        if (!isUsableDir(rootDir)) {
            XLog.d("Internal storage dir is not available.");
        }
        return rootDir;
    }
}
