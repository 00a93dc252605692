/*
 * Serializes work on a named lock file across threads and processes. A per-path Semaphore from a
 * static map orders threads in this process, and a FileChannel lock on the file orders processes.
 * Callers open an instance, acquire, do their work, then release and close, as JsonFileCache does
 * around each read and write.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * @describe 文件锁
 */
class ProcessFileLock implements Closeable {

    private RandomAccessFile accessFile = null;
    private FileChannel channel = null;
    private FileLock lock = null;
    private String lockPath;
    /**
     * Built from the first context's files directory and reused for every later lock path.
     */
    private static String lockDir = "";
    /**
     * Shared by all instances with the same path, so two instances for one path block each other
     * in acquire.
     */
    private static HashMap<String, Semaphore> semaphores = new HashMap<>();
    private boolean enabled = true;
    private Semaphore semaphore;

    private ProcessFileLock(String lockPath) {
        this.lockPath = lockPath;
        initLock();
    }

    /**
     * Synchronized on the class, so initLock's lookup and insert into the static semaphore map run
     * for one open at a time.
     */
    public static synchronized ProcessFileLock open(String lockPath) {
        return new ProcessFileLock(lockPath);
    }

    public static String getLockPath(Context context, String lockName) {
        if (TextUtils.isEmpty(lockDir)) {
            lockDir = context.getFilesDir().getPath() + File.separator + "qhdevice";
            LogUtil.ensureDir(lockDir);
        }
        // For example, lockName "Device_File" gives <filesDir>/qhdevice/Device_File.lock.
        return lockDir + File.separator + lockName + ".lock";
    }

    public static ProcessFileLock openNamed(Context context, String lockName) {
        return open(getLockPath(context, lockName));
    }

    private void initLock() {
        if (semaphores.containsKey(lockPath)) {
            semaphore = semaphores.get(lockPath);
        } else {
            semaphore = new Semaphore(1);
            semaphores.put(lockPath, semaphore);
        }

        if (!enabled) {
            return;
        }

        // File errors are swallowed and leave channel null; acquire calls initLock again in that
        // case.
        try {
            File file = new File(lockPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                //noinspection EmptyCatchBlock
                try {
                    file.createNewFile();
                } catch (Throwable e) {
                }
            }
            accessFile = new RandomAccessFile(lockPath, "rw");
            channel = accessFile.getChannel();
        } catch (Throwable ignored) {

        }
    }

    public void acquire() {
        boolean acquired = false;
        try {
            // The thread permit is taken before the file lock. If locking fails, the permit is
            // returned and the original exception is rethrown unchecked.
            semaphore.acquire();
            acquired = true;
            if (!enabled) {
                return;
            }
            synchronized (semaphore) {
                if (channel == null) {
                    initLock();
                }
                // Blocks until no other process holds a lock on this file.
                lock = channel.lock();
            }
        } catch (Throwable r) {
            if (acquired) {
                semaphore.release();
            }
            throw ProcessFileLock.<RuntimeException>sneakyThrow(r);
        }
    }

    public void release() {
        synchronized (semaphore) {
            // The permit is returned only when none is available, so a repeated release cannot
            // push the count above one.
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
            if (!enabled) {
                return;
            }
            if (lock != null) {
                try {
                    lock.release();
                    lock = null;
                } catch (Throwable e) {
                }
            }
        }
    }


    @Override
    public synchronized void close() {
        if (!enabled) {
            return;
        }
        if (channel != null) {
            try {
                channel.close();
                channel = null;
            } catch (Throwable e) {
            }
        }

        if (accessFile != null) {
            try {
                accessFile.close();
                accessFile = null;
            } catch (Throwable e) {
            }

        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
