/*
 * Queues book downloads and runs them one at a time, resuming each file from where it stopped. A
 * single manager object holds the queue of LoadInfor items, the listeners and a per-book progress
 * total. Its inner DownloadFlow submits each queued item as a DownloadTask to a one-thread
 * executor. The task fetches the book's file list from the server, downloads every file with HTTP
 * range requests from offsets saved in the database, unzips finished archives, then updates the
 * book row and notifies listeners. Each ctrl method stops the current flow, creates a new one,
 * edits the queue's load states (1 paused, 2 active or next, 0 waiting) and resubmits every item
 * that is not paused.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.CacheProgress;
import com.syviria.ecnu.teacher.model.IDownloadListener;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.model.LoadModel;
import com.syviria.ecnu.teacher.model.LoadObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载管理类
 */
public class MXRDownloadManager {
    /**
     * Replaced on every getInstance call with the application context of the caller, so database
     * calls never keep an activity alive.
     */
    private static Context sContext;
    private static MXRDownloadManager sDownloadManager;
    // The download worker reads and changes these while the UI thread does too, so they are
    // collections that allow both at once.
    private Map<String, IDownloadListener> mDownloadListeners = new ConcurrentHashMap<>();/*存储IDownloadListener对象*/
    /**
     * Keyed by book ID; each value is the number of bytes downloaded so far, summed over all files
     * of that book. It is filled lazily from the database by getCachedProgressData.
     */
    private Map<String, Long> mProgressDataMap = new ConcurrentHashMap<>();/*所有缓存的进度数据*/
    /**
     * Null until a flow is created or an item is added. As a CopyOnWriteArrayList it lets the
     * worker remove items while the UI thread iterates over a snapshot.
     */
    private List<LoadInfor> mDownloadQueue = null;/*下载队列*/
    /**
     * Replaced by closeAndCreateNewDownloadFlow on every queue change; the previous flow's
     * executor is shut down first.
     */
    private DownloadFlow mDownloadFlow = null;
    // 同步进度数据的数据库读写
    private Object mDBLock = new Object();

    /**
     * The context is refreshed before the instance check, so the stored context always comes from
     * the most recent caller.
     */
    public static MXRDownloadManager getInstance(Context technologyLabActivity) {
        sContext = technologyLabActivity.getApplicationContext();
        if (sDownloadManager == null) {
            synchronized (MXRDownloadManager.class) {
                sDownloadManager = new MXRDownloadManager();
            }
        }

        return sDownloadManager;
    }

    /**
     * A second registration under the same key replaces the earlier listener. The map is recreated
     * here because release() sets it to null.
     */
    public void registerDownloadListener(String listenerKey, IDownloadListener downloadListener) {
        if (mDownloadListeners == null) {
            mDownloadListeners = new ConcurrentHashMap<>();
        }
        mDownloadListeners.put(listenerKey, downloadListener);
    }

    public void unregisterDownloadListener(String listenerKey) {
        if (mDownloadListeners != null) {
            mDownloadListeners.remove(listenerKey);
        }
    }

    /**
     * Used by every ctrl method so that a queue change takes effect by interrupting the worker and
     * restarting. Downloads then resume from the offsets saved in the database.
     */
    public void closeAndCreateNewDownloadFlow() {
        if (mDownloadFlow != null) {
            closeDownloadFlow();
        }
        createNewDownloadFlow();
    }

    /**
     * Besides creating the flow, this restores the listener and progress maps that release()
     * nulled. The queue is created only if it is missing, so existing items are kept.
     */
    private void createNewDownloadFlow() {
        mDownloadFlow = new DownloadFlow();
        if (mDownloadListeners == null) {
            mDownloadListeners = new ConcurrentHashMap<>();
        }
        if (mDownloadQueue == null) {
            mDownloadQueue = new CopyOnWriteArrayList<>();
        }
        if (mProgressDataMap == null) {
            mProgressDataMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * After this call getDownloadFlow returns null until ctrlAdd* or closeAndCreateNewDownloadFlow
     * creates a new flow.
     */
    public void closeDownloadFlow() {
        if (mDownloadFlow != null) {
            mDownloadFlow.stopDownload();
            mDownloadFlow = null;
        }
    }

    /**
     * The queue is kept. While the progress map is null, cacheProgressData does nothing and
     * getCachedProgressData returns 0, until createNewDownloadFlow restores the map.
     */
    public void release() {
        closeDownloadFlow();

        if (mDownloadListeners != null) {
            mDownloadListeners.clear();
            mDownloadListeners = null;
        }

        if (mProgressDataMap != null) {
            mProgressDataMap.clear();
            mProgressDataMap = null;
        }
    }

    public DownloadFlow getDownloadFlow() {
        return mDownloadFlow;
    }

    public List<LoadInfor> getDownloadQueue() {
        return mDownloadQueue;
    }

    public int getDownloadQueueCount() {
        if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
            return mDownloadQueue.size();
        }
        return 0;
    }

    /**
     * bookID must be non-null because equals is called on it. The first matching item is returned.
     */
    public LoadInfor getDownloadItem(String bookID) {
        if (mDownloadQueue != null) {
            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor != null && bookID.equals(loadInfor.getBookGUID())) {
                    return loadInfor;
                }
            }
        }

        return null;
    }

    public boolean isDownloadItemExist(String bookID) {
        boolean rtn = false;

        if (mDownloadQueue != null) {
            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor != null && bookID.equals(loadInfor.getBookGUID())) {
                    rtn = true;
                    break;
                }
            }
        }

        return rtn;
    }

    /**
     * Synchronized on the manager so ctrl calls cannot interleave. The item is appended and
     * submitted at once; on the single worker thread it runs after any tasks already submitted.
     */
    public synchronized void ctrlAddItemToFlow(Book book, boolean isPreviewArVersion) {
        if (mDownloadFlow == null) {
            createNewDownloadFlow();
        }
        mDownloadFlow.addDownloadItem(book, isPreviewArVersion);
    }

    /**
     * Replaces the whole queue with the given list instead of appending to it.
     */
    public synchronized void ctrlAddItemsToFlow(List<LoadInfor> loadInforList) {
        if (mDownloadFlow == null) {
            createNewDownloadFlow();
        }
        mDownloadFlow.addDownloadItems(loadInforList);
    }

    /**
     * The flow is restarted before anything is deleted, so the interrupted worker stops writing
     * this book's files. Then the queue entry, the saved offsets, the cached total and the book
     * row are removed, and the folder is deleted.
     */
    public synchronized void ctrlRemoveItem(final String bookID) {
        closeAndCreateNewDownloadFlow();

        if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
            LoadInfor rLoadInfor = null;

            for (LoadInfor loadInfor : mDownloadQueue) {
                // Each queued item must have a non-null GUID.
                if (loadInfor.getBookGUID().equals(bookID)) {
                    rLoadInfor = loadInfor;
                    break;
                }
            }

            if (rLoadInfor != null) {
                mDownloadQueue.remove(rLoadInfor);
            }
        }

        deleteProgressDataByID(bookID);
        MXRDBManager.getInstance(sContext).deleteBook(bookID);

        // The folder is deleted on a separate thread so the synchronized caller does not block on
        // file I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(bookID));
            }
        }).start();
        //启动队列中未暂停的下载
        if (mDownloadQueue != null) {
            // Each non-paused item becomes its own task; the one-thread executor runs them in
            // queue order.
            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor.getLoadState() != 1 && mDownloadFlow != null) {
                    mDownloadFlow.startDownload(loadInfor);
                }
            }
        }
    }

    /**
     * Makes bookID the active download. The first item in state 2 is demoted to 0, and the chosen
     * item is set to 2 and moved to the front. Example: [A(2), B(0), C(1)] with C gives A→0 and
     * C→2, the queue becomes [C, A, B], and all three are resubmitted.
     */
    public synchronized void ctrlPauseOrWaitToDownload(String bookID) {
        closeAndCreateNewDownloadFlow();

        MXRDBManager.getInstance(sContext).updateDownloadStateForBook(bookID,
                2, System.currentTimeMillis());

        if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor != null && loadInfor.getLoadState() == 2) {
                    loadInfor.setLoadState(0);
                    MXRDBManager.getInstance(sContext).updateDownloadStateForBook(loadInfor.getBookGUID(),
                            0, System.currentTimeMillis());
                    break;
                }
            }
        }

        // Reached with a null queue only if no flow ever created one; the database state was still
        // written above.
        if (mDownloadQueue == null) {
            return;
        }

        //查找队列中对应的项
        LoadInfor loadInfor = null;
        for (LoadInfor loadInforTemp : mDownloadQueue) {
            if (loadInforTemp.getBookGUID().equals(bookID)) {
                loadInfor = loadInforTemp;
                break;
            }
        }

        if (loadInfor == null) {
            return;
        }

        //移动到队列首位
        List<LoadInfor> downloadQueue = new ArrayList<>();

        // Rebuilding through a temporary list keeps the other items in their relative order behind
        // the chosen one.
        loadInfor.setLoadState(2);
        downloadQueue.add(loadInfor);
        mDownloadQueue.remove(loadInfor);
        downloadQueue.addAll(mDownloadQueue);
        mDownloadQueue.clear();
        mDownloadQueue.addAll(downloadQueue);

        if (mDownloadQueue == null || mDownloadQueue.size() == 0) {
            return;
        }

        //启动队列中未暂停的下载
        for (LoadInfor loadInforTemp : mDownloadQueue) {
            if (loadInforTemp.getLoadState() != 1 && mDownloadFlow != null) {
                mDownloadFlow.startDownload(loadInforTemp);
            }
        }
    }

    /**
     * Marks the book paused in the database and in the queue, then promotes the first waiting item
     * after it. Example: pausing A in [A(2), B(1), C(0)] sets A→1, skips B because it is paused,
     * and sets C→2; B is not resubmitted.
     */
    public synchronized void ctrlDownloadToPause(String bookID) {
        closeAndCreateNewDownloadFlow();
        MXRDBManager.getInstance(sContext).updateDownloadStateForBook(bookID, 1);

        if (mDownloadQueue == null || mDownloadQueue.size() == 0) {
            return;
        }

        //将队列相应位置调成暂停状态
        for (LoadInfor loadInfor : mDownloadQueue) {
            if (loadInfor.getBookGUID().equals(bookID)) {
                loadInfor.setLoadState(1);

                // 将后一个置为预下载
                int index = mDownloadQueue.indexOf(loadInfor);
                if (mDownloadQueue.size() > 1) {
                    // Only items after the paused one are searched, so a waiting item earlier in
                    // the queue keeps state 0.
                    for (int i = index + 1; i < mDownloadQueue.size(); ++i) {
                        LoadInfor li = mDownloadQueue.get(i);
                        if (li.getLoadState() == 0) {
                            li.setLoadState(2);
                            break;
                        }
                    }
                }
                break;
            }
        }

        //启动队列中未暂停的下载
        for (LoadInfor loadInfor : mDownloadQueue) {
            if (loadInfor.getLoadState() != 1 && mDownloadFlow != null) {
                mDownloadFlow.startDownload(loadInfor);
            }
        }
    }

    /**
     * Offsets are stored per file URL together with the book ID. mDBLock serializes these reads
     * and writes between the worker and other threads.
     */
    private void saveProgressDataToDB(String logicFileAddr, long progress, String bookID) {
        synchronized (mDBLock) {
            MXRDBManager.getInstance(sContext).saveCacheProgress(bookID, logicFileAddr, progress);
        }
    }

    private long getSavedProgressDataFromDB(String logicFileAddr) {
        long rtn = 0;

        synchronized (mDBLock) {
            rtn = MXRDBManager.getInstance(sContext).getCacheProgress(logicFileAddr);
        }

        return rtn;
    }

    /**
     * Removes every saved file offset of the book from the database and drops its in-memory total.
     */
    private void deleteProgressDataByID(String bookID) {
        MXRDBManager.getInstance(sContext).deleteCacheProgress(bookID);

        if (mProgressDataMap != null) {
            mProgressDataMap.remove(bookID);
        }
    }

    /**
     * With resetProgress the value replaces the total; otherwise it is added as a delta. Example:
     * stored 5000, then (id, 1024, false) gives 6024.
     */
    public void cacheProgressData(String bookID, long progress, boolean resetProgress) {
        if (mProgressDataMap == null) {
            return;
        }

        if (resetProgress) {
            mProgressDataMap.put(bookID, progress);
        } else {
            long originProgress = 0;
            if (mProgressDataMap.get(bookID) != null) {
                originProgress = mProgressDataMap.get(bookID);
            }
            originProgress += progress;
            mProgressDataMap.put(bookID, originProgress);
        }
    }

    /**
     * On a cache miss, sums every per-file record from the database and caches the sum. Example:
     * records of 3000 and 2000 give 5000. If the database returns null, the result is 0 and
     * nothing is cached.
     */
    public long getCachedProgressData(String bookID) {
        long rtn = 0;

        if (mProgressDataMap == null) {
            return rtn;
        }

        Long progressData = mProgressDataMap.get(bookID);
        if (progressData == null) {
            List<CacheProgress> cacheProgresses = MXRDBManager.getInstance(sContext).getCaches(bookID);
            if (cacheProgresses != null) {
                long progress = 0;
                for (CacheProgress cacheProgress : cacheProgresses) {
                    progress += cacheProgress.getProgress();
                }
                cacheProgressData(bookID, progress, true);

                rtn = progress;
            }
        } else {
            rtn = progressData;
        }

        return rtn;
    }

    /**
     * One instance per flow. Its executor is created on the first startDownload. The flags are
     * volatile because the worker's read loop reads them while caller threads write them.
     * mIsClosed is set only by stopDownload and never cleared, so a closed flow stops sending
     * listener callbacks and database state writes.
     */
    public class DownloadFlow {
        private ExecutorService mExecutorService;
        /**
         * Checked by the read loop. Set by pauseDownload and stopDownload, cleared by
         * startDownload and readyToDownload.
         */
        private volatile boolean mIsPaused = false;
        private volatile boolean mIsDownloading = false;
        private volatile boolean mIsClosed = false;
        /**
         * Set by each task when it starts and cleared by pauseDownload and stopDownload;
         * download() returns at once while it is null.
         */
        private LoadInfor mCurrentDownloadObj;

        /**
         * A database row is created only when the book has none, so an existing row keeps its
         * state and read time. Listeners are told to refresh the queue view before the task is
         * submitted.
         */
        public void addDownloadItem(Book book, boolean isPreviewArVersion) {
            if (mDownloadQueue == null) {
                mDownloadQueue = new CopyOnWriteArrayList<>();
            }

            LoadInfor loadInfor = new LoadInfor(book.getGUID(), book.getBookName(),
                    book.getTotalSize(), 0, isPreviewArVersion ,book.getCreateTime());

            mDownloadQueue.add(loadInfor);

            Book bookDB = MXRDBManager.getInstance(sContext).getBook(book.getGUID());
            if (bookDB == null) {
                bookDB = new Book();
                bookDB.setBookName(book.getBookName());
                bookDB.setGUID(book.getGUID());
                bookDB.setISBN(book.getISBN());
                bookDB.setTotalSize(book.getTotalSize());
                bookDB.setLoadState(0);
                bookDB.setReadTime(System.currentTimeMillis());
                bookDB.setPressID(book.getPressID());
                bookDB.setPressName(book.getPressName());
                bookDB.setBookType(book.getBookType());
                bookDB.setIsNeedUpdate(false);
                bookDB.setExtStr1(book.getExtStr1());
                bookDB.setCreateTime(book.getCreateTime());
                MXRDBManager.getInstance(sContext).saveBook(bookDB);
            }

            for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                downloadListener.onUpdateQueueView();
            }

            startDownload(loadInfor);
        }

        /**
         * Replaces the queue object itself. Paused items stay in the list but are not submitted.
         */
        public void addDownloadItems(List<LoadInfor> loadInforList) {
            mDownloadQueue = new CopyOnWriteArrayList<>();
            mDownloadQueue.addAll(loadInforList);

            for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                downloadListener.onUpdateQueueView();
            }

            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor.getLoadState() != 1) {
                    startDownload(loadInfor);
                }
            }
        }

        public LoadInfor getCurDownloadObj() {
            return mCurrentDownloadObj;
        }

        /**
         * Runs on the worker thread. The in-memory state always becomes 2, but the database write
         * and the refresh happen only while this flow is open, so a closed flow leaves the
         * database untouched.
         */
        private void readyToDownload(String bookID) {
            mIsPaused = false;
            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor.getBookGUID().equals(bookID)) {
                    loadInfor.setLoadState(2);

                    if (!mIsClosed) {
                        MXRDBManager.getInstance(sContext).updateDownloadStateForBook(bookID,
                                2, System.currentTimeMillis());
                        for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                            downloadListener.onUpdateQueueView();
                        }
                    } else {
                        Log.d("mxr", "readyToDownload---not exec");
                    }

                    break;
                }
            }
        }

        /**
         * Clearing mIsPaused here keeps the queued task's download() calls from returning at once.
         * Each call queues a separate task, and the single thread runs them in submission order.
         */
        private void startDownload(LoadInfor loadInfor) {
            if (mExecutorService == null) {
                mExecutorService = Executors.newFixedThreadPool(1);
            }

            mIsDownloading = true;
            mIsPaused = false;
            mExecutorService.execute(new DownloadTask(loadInfor));
        }

        /**
         * Called by the worker when a file fails or no file list arrives. Clearing the current
         * object makes later download() calls of the same task return at once, and mIsPaused ends
         * any running read loop. The next waiting item after this one is promoted to 2.
         */
        public void pauseDownload(String bookID) {
            if (mDownloadQueue == null) {
                return;
            }

            MXRDBManager.getInstance(sContext).updateDownloadStateForBook(bookID, 1);

            mCurrentDownloadObj = null;
            mIsPaused = true;
            for (LoadInfor loadInfor : mDownloadQueue) {
                if (loadInfor.getBookGUID().equals(bookID)) {// 将后一个置为预下载
                    loadInfor.setLoadState(1);
                    int index = mDownloadQueue.indexOf(loadInfor);
                    if (mDownloadQueue.size() > 1) {
                        for (int i = index + 1; i < mDownloadQueue.size(); ++i) {
                            LoadInfor li = mDownloadQueue.get(i);
                            if (li.getLoadState() == 0) {
                                li.setLoadState(2);
                                mIsDownloading = true;
                                break;
                            }
                        }
                    }
                    if (!mIsClosed) {
                        for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                            downloadListener.onUpdateQueueView();
                        }
                    }
                    break;
                }
            }
        }

        /**
         * shutdownNow interrupts the worker and drops tasks not yet started; the flags make a
         * running read loop exit at its next check. A flow that never started a task keeps its
         * flags.
         */
        public void stopDownload() {
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
                mIsClosed = true;
                mIsPaused = true;
                mIsDownloading = false;
                mCurrentDownloadObj = null;
            }
        }

        /**
         * True only while the pool thread is running a task; false before the first task.
         */
        public boolean isDownloading() {
            return !(mExecutorService == null || ((ThreadPoolExecutor) mExecutorService).getActiveCount() == 0);
        }

        /**
         * 断点下载
         */
        private void download(String path, String logicFileAddr, String bookID, String createTime)
                throws MalformedURLException, SocketTimeoutException, IOException {
            // Returns at once after stopDownload, or after a task whose file list could not be
            // fetched.
            if (!mIsDownloading) {
                return;
            }

            // The date derived from createTime is appended before the path is used as the progress
            // key, so each create time has its own saved offsets.
            path = path + ARUtil.getInstance().getDateString(createTime);
            // Ends this file when the current object was cleared by a pause or stop, or when this
            // same book is paused.
            if (mCurrentDownloadObj == null || (mIsPaused && bookID.equals(mCurrentDownloadObj.getBookGUID()))) {
                return;
            }
            long downedLen = getSavedProgressDataFromDB(path);
            RandomAccessFile randomAccessFile = null;
            long cacheTime = System.currentTimeMillis();

            int unsavedSize = 0;
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            long totalSize = 0;
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // The size comes from a separate request: -1 if no Content-Length or the request
                // failed, -2 for status 400 or above. Either is raised as an IOException below.
                totalSize = getFileSizeFromServer(path);
                if (totalSize < 0) {
                    throw new IOException("File size unavailable: " + path);
                }
                // Example: saved 2048 of 2048 returns here, yet the finally block still sees
                // downedLen == totalSize, so a completed archive that still exists is unzipped.
                if (downedLen >= totalSize) {
                    // 解压与断开连接在finally中处理
                    return;
                }

                // "rwd" writes content synchronously to storage. setLength reserves the full size,
                // and seek places writes at the resume offset.
                randomAccessFile = new RandomAccessFile(logicFileAddr, "rwd");
                randomAccessFile.setLength(totalSize);
                randomAccessFile.seek(downedLen);
                httpURLConnection.setRequestProperty("User-Agent", "Internet Explorer");
                // Asks the server only for the rest of the file; with downedLen 4096 the header is
                // "bytes=4096-".
                httpURLConnection.setRequestProperty("RANGE", "bytes=" + downedLen + "-");
                httpURLConnection.connect();
                inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024];

                // Stops on a pause or stop, or when read returns no bytes or the file already
                // holds totalSize bytes.
                while (mIsDownloading && !mIsPaused) {
                    int len = inputStream.read(buffer);
                    if (len > 0 && downedLen < totalSize) {
                        randomAccessFile.write(buffer, 0, len);
                        downedLen += len;
                        unsavedSize += len;

                        // 每隔一秒缓存进度并通知监听者
                        if ((System.currentTimeMillis() - cacheTime) > 1000) {
                            cacheTime = System.currentTimeMillis();
                            cacheProgressData(bookID, unsavedSize, false);
                            unsavedSize = 0;

                            if (!mIsClosed) {
                                for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                                    downloadListener.onDownLoading(mCurrentDownloadObj);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }

                // If the stream ends early while the flow is still active, the catch below saves
                // the offset and pauses the book. A loop ended by pause or stop falls through and
                // saves normally.
                if (mIsDownloading && !mIsPaused && downedLen < totalSize) {
                    throw new IOException("Connection closed before the file was complete: " + path);
                }

                // Final flush: the remaining bytes go to the in-memory total, and the offset is
                // saved so the next attempt resumes here.
                cacheProgressData(bookID, unsavedSize, false);
                saveProgressDataToDB(path, downedLen, bookID);
                if (!mIsClosed) {
                    for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                        downloadListener.onDownLoading(mCurrentDownloadObj);
                    }
                }

                inputStream.close();
                randomAccessFile.close();
                httpURLConnection.disconnect();
            } catch (MalformedURLException e) {
                // All three catches save the offset, add the unsaved bytes, pause the book and
                // rethrow, so DownloadTask skips the book's remaining files.
                saveProgressDataToDB(path, downedLen, bookID);
                cacheProgressData(bookID, unsavedSize, false);
                pauseDownload(bookID);
                throw e;
            } catch (SocketTimeoutException e) {
                saveProgressDataToDB(path, downedLen, bookID);
                cacheProgressData(bookID, unsavedSize, false);
                pauseDownload(bookID);
                throw e;
            } catch (IOException e) {
                saveProgressDataToDB(path, downedLen, bookID);
                cacheProgressData(bookID, unsavedSize, false);
                pauseDownload(bookID);
                throw e;
            } finally {
                // Unzips only once the full size is reached, into the directory of logicFileAddr;
                // "/a/b/x.zip" extracts into "/a/b/". The archive is deleted only when unzip
                // reports success.
                if (downedLen != 0 && downedLen == totalSize) {
                    File zipFile = new File(logicFileAddr);

                    if (logicFileAddr.endsWith("zip") && zipFile.exists()) {
                        if (FileOperator.unzip(zipFile, logicFileAddr.substring(0, logicFileAddr.lastIndexOf('/') + 1))) {
                            zipFile.delete();
                        }
                    }
                }

                // Close errors are printed and not rethrown, so they cannot replace an exception
                // already propagating from the try block.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 从服务器获取下载文件大小
         */
        private long getFileSizeFromServer(String path) {
            // getResponseCode sends the request. The result is -1 when the header is missing or
            // the request throws, and -2 for an error status. Content-Length is read with
            // Integer.parseInt, so only int-range values parse.
            int fileLength = -1;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("User-Agent", "Internet Explorer");
                int statusCode = httpURLConnection.getResponseCode();
                if (statusCode >= 400) {
                    return -2;
                }
                // Index 0 is skipped because HttpURLConnection reports the status line there with
                // a null key. Header names are matched without regard to case.
                for (int i = 1; ; ++i) {
                    String header = httpURLConnection.getHeaderFieldKey(i);
                    if (header == null) {
                        break;
                    }
                    if (header.equalsIgnoreCase("Content-Length")) {
                        fileLength = Integer.parseInt(httpURLConnection.getHeaderField(header));
                        break;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return fileLength;
        }

        private class DownloadTask implements Runnable {
            private LoadInfor downloadInfo;
            private LoadObject loadObject;

            private DownloadTask(LoadInfor downloadInfo) {
                this.downloadInfo = downloadInfo;
            }

            @Override
            public void run() {
                // Marks this item current and active, then fetches the book's file list. If no
                // list comes back, the book is paused and the task ends.
                mCurrentDownloadObj = downloadInfo;
                readyToDownload(downloadInfo.getBookGUID());
                if (loadObject == null) {
                    loadObject = ConnectServer.getInstance().getLoadObjectFromScan(downloadInfo.getBookGUID(), downloadInfo.isPreview());
                }
                if (loadObject == null) {
                    pauseDownload(downloadInfo.getBookGUID());
                    mIsDownloading = false;
                    return;
                }
                mIsDownloading = true;

                // The server's create time and size go into the queue item; the create time
                // becomes part of every file URL below.
                downloadInfo.setCreateTime(loadObject.getCreateTime());
                downloadInfo.setBookSize(loadObject.getTotalSize());
                Book bookDB = MXRDBManager.getInstance(sContext).getBook(loadObject.getGUID());

                // A book with no database row is not downloaded; the item stays in the queue.
                if (bookDB == null) {
                    return;
                }

                // If the flow closed before the task got here, nothing is written or downloaded.
                if (!mIsClosed) {
                    bookDB.setReadTime(System.currentTimeMillis());
                    bookDB.setCoverImagePath(loadObject.getCoverImagePath());
                    bookDB.setSeriesID(loadObject.getSeriesID());
                    bookDB.setSeries(loadObject.getSeries());
                    bookDB.setLoadState(2);
                    bookDB.setPressID(loadObject.getPressID());
                    bookDB.setPressName(loadObject.getPressName());
                    bookDB.setCreateTime(loadObject.getCreateTime());
                    bookDB.setTotalSize(loadObject.getTotalSize());

                    MXRDBManager.getInstance(sContext).updateBook(bookDB);

                    boolean exceptionOccured = false;
                    try {
                        // Files are fetched in order, all under the book GUID so their bytes add
                        // to one total. The first IOException skips the rest.
                        download(loadObject.getOthersURL(), MethodUtil.getInstance().getFileNameFromURL(loadObject.getOthersURL(), "", loadObject.getGUID()), loadObject.getGUID(), downloadInfo.getCreateTime());
                        download(loadObject.getMarkersURL(), MethodUtil.getInstance().getFileNameFromURL(loadObject.getMarkersURL(), "", loadObject.getGUID()), loadObject.getGUID(), downloadInfo.getCreateTime());
                        download(loadObject.getActivityURL(), MethodUtil.getInstance().getFileNameFromURL(loadObject.getActivityURL(), "", loadObject.getGUID()), loadObject.getGUID(), downloadInfo.getCreateTime());
                        if (loadObject.getLoadModels() != null && loadObject.getLoadModels().length > 0) {
                            for (LoadModel loadModel : loadObject.getLoadModels()) {
                                download(loadModel.getModelUrl(), MethodUtil.getInstance().getFileNameFromURL(loadModel.getModelUrl(), "", loadObject.getGUID()), loadObject.getGUID(), downloadInfo.getCreateTime());
                            }

                        }
                    } catch (IOException e) {
                        exceptionOccured = true;
                    }

                    mIsDownloading = false;
                    Book book = MXRDBManager.getInstance(sContext).getBook(loadObject.getGUID());

                    // When the task is paused or fails, the percentage is the cached total over
                    // the book size, e.g. 5,000,000 of 20,000,000 gives 25.0, and the item stays
                    // queued. A closed flow writes nothing.
                    if (mIsPaused || exceptionOccured) {
                        if (!mIsClosed) {
                            if (book != null) {
                                book.setDownloadPercent(getCachedProgressData(loadObject.getGUID()) * 100.0F / loadObject.getTotalSize());
                                MXRDBManager.getInstance(sContext).updateBook(book);
                            }
                        }
                    } else {
                        // On success the item leaves the queue and the cached total is set to the
                        // full size, so the listeners' final progress call sees a complete book.
                        if (mDownloadQueue != null) {
                            mDownloadQueue.remove(downloadInfo);
                        }
                        cacheProgressData(loadObject.getGUID(), loadObject.getTotalSize(), true);
                        if (!mIsClosed) {
                            for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                                downloadListener.onDownLoading(downloadInfo);
                            }

                            for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                                downloadListener.onDownloadSuccessful(downloadInfo);
                            }

                            String bookID = downloadInfo.getBookGUID();
                            if(!TextUtils.isEmpty(bookID)){
                                MethodUtil.getInstance().addUGCInfo(bookID);
                            }
                        }

                        // Saved offsets are removed only after the listeners have run. The row is
                        // then marked state 3 at 100 percent.
                        deleteProgressDataByID(loadObject.getGUID());
                        if (book != null) {
                            book.setDownloadPercent(100.0F);
                            book.setLoadState(3);
                            MXRDBManager.getInstance(sContext).updateBook(book);
                        }

                        if (!mIsClosed) {
                            for (IDownloadListener downloadListener : mDownloadListeners.values()) {
                                downloadListener.onUpdateQueueView();
                            }
                        }
                        // Recorded for every finished book, even when the flow has been closed.
                        DataStatistics.getInstance(sContext).statisticsDown(loadObject.getGUID());
                    }
                }
            }
        }
    }
}
