/*
 * Wraps one directory on disk and reports each file operation as a Result or Status instead of
 * throwing: listing names, creating the directory with permissions for all users, reading a whole
 * file into memory and writing one out durably. Paths are resolved relative to the directory
 * through getFile, and loadData depends on getFileLength for its buffer size. Failures carry an
 * ErrorCode and usually the absolute path; errors while closing streams are only written to the
 * logger.
 */
package com.elvovia.ad.internal.storage;

import android.util.Log;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.Status;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ディレクトリ。
 */

public class DataDirectory {
    public final File directory;
    public final DiagnosticLogger logger;

    public DataDirectory(File directory, DiagnosticLogger logger) {
        this.directory = directory;
        this.logger = logger;
    }

    /**
     * Returns bare file names, not paths; a null from listFiles, as for a missing or non-directory
     * path, gives a failure distinct from the SecurityException one.
     */
    public Result<List<String>> listFiles() {
        File[] files;
        try {
            files = directory.listFiles();
        } catch(SecurityException e) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_EXCEPTION,
                    "Data directory path: " + directory.getAbsolutePath(),
                    e));
        }
        if (files == null) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_FAILED,
                    "Data directory path: " + directory.getAbsolutePath(),
                    null));
        }
        List<String> fileNames = new ArrayList<>();
        for (File f : files) {
            fileNames.add(f.getName());
        }
        return Result.success(fileNames);
    }

    public Status initialize() {
        try {
            // An existing path returns success without touching its permissions or checking that
            // it is a directory.
            if (directory.exists()) {
                return Status.success();
            }
            if (!directory.mkdirs()) {
                return Status.failure(new FiveException(
                        ErrorCode.FIVE_DIRECTORY_INITIALIZE_MKDIRS_FAILED,
                        "Data directory path: " + directory.getAbsolutePath(),
                        null));
            }
            // 明示的にパーミッションを設定する。
            if (!directory.setReadable(true, false)) {
                return Status.failure(new FiveException(
                        ErrorCode.FIVE_DIRECTORY_INITIALIZE_SET_READABLE_FAILED,
                        "Data directory path: " + directory.getAbsolutePath(),
                        null));
            }
            if (!directory.setWritable(true, false)) {
                return Status.failure(new FiveException(
                        ErrorCode.FIVE_DIRECTORY_INITIALIZE_SET_WRITABLE_FAILED,
                        "Data directory path: " + directory.getAbsolutePath(),
                        null));
            }
            if (!directory.setExecutable(true, false)) {
                return Status.failure(new FiveException(
                        ErrorCode.FIVE_DIRECTORY_INITIALIZE_SET_EXECUTABLE_FAILED,
                        "Data directory path: " + directory.getAbsolutePath(),
                        null));
            }
        } catch (SecurityException e) {
            return Status.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_INITIALIZE_SECURITY_EXCEPTION,
                    "Data directory path: " + directory.getAbsolutePath(),
                    e));
        }
        return Status.success();
    }

    public File getFile(String path) {
        return new File(directory, path);
    }

    public Result<Integer> getFileLength(String path) {
        File file = getFile(path);
        try {
            // File.length gives 0 for a missing file, so this succeeds with 0 rather than failing;
            // the long is cast to int.
            return Result.success((int)file.length());
        } catch (SecurityException e) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_FILE_LENGTH_EXCEPTION,
                    "File path: " + file.getAbsolutePath(),
                    e));
        }
    }

    public Result<Boolean> exists(String path) {
        File file = getFile(path);
        try {
            return Result.success(file.exists());
        } catch (SecurityException e) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_FILE_EXISTS_EXCEPTION,
                    "File path: " + file.getAbsolutePath(),
                    e));
        }
    }

    public Result<ByteArrayText> loadData(String path) {
        Result<Integer> length = getFileLength(path);
        if (!length.isSuccess) {
            return Result.failure(length.error);
        }
        int l = length.value;
        File file = getFile(path);
        BufferedInputStream is = null;
        try {
            // The buffer is sized from the length measured before opening, so only that many bytes
            // are returned even if the file has grown since.
            byte[] contents = new byte[l];
            int cursor = 0;
            is = new BufferedInputStream(new FileInputStream(file));
            int numReadCalls = 0;
            final int maxReadCalls = 16; // read の呼び出し回数の上限
            // At most 16 read calls are made, and a read returning 0 still counts. Example: 100
            // bytes read as 40, 40 and 20 finish in three calls, while a file that keeps returning
            // short reads fails once 16 calls leave it incomplete.
            while (cursor < l && numReadCalls < maxReadCalls) {
                int readSize = is.read(contents, cursor, l - cursor);
                // A file shorter than the length measured earlier reaches end of stream and fails.
                if (readSize < 0) {
                    return Result.failure(new FiveException(
                            ErrorCode.FIVE_DIRECTORY_LOAD_DATA_UNEXPECTED_EOF
                    ));
                } else {
                    cursor += readSize;
                    numReadCalls += 1;
                }
            }
            if (cursor == l) {
                return Result.success(new ByteArrayText(contents, l));
            } else {
                return Result.failure(new FiveException(
                        ErrorCode.FIVE_DIRECTORY_LOAD_DATA_INPUT_STREAM_READ_EXCEED_THRESHOLD
                ));
            }
        } catch (OutOfMemoryError e) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_LOAD_DATA_OUT_OF_MEMORY,
                    "File path: " + file.getAbsolutePath(),
                    e));
        } catch (SecurityException e) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_LOAD_DATA_SECURITY_EXCEPTION,
                    "File path: " + file.getAbsolutePath(),
                    e));
        } catch (IOException e) {
            return Result.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION,
                    "File path: " + file.getAbsolutePath(),
                    e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    this.logger.log(DataDirectory.class.getName(), Log.getStackTraceString(e));
                }
            }
        }
    }

    public Status saveData(String path, byte [] data) {
        File file = getFile(path);
        FileOutputStream os = null;
        try {
            // FileOutputStream replaces any existing contents of the file.
            os = new FileOutputStream(file);
            os.write(data);
            // 明示的に read 可能なパーミッションを設定する。
            if (!file.setReadable(true, false)) {
                // The data is already written when this failure is returned; the stream is still
                // closed in finally.
                return Status.failure(new FiveException(
                        ErrorCode.FIVE_DIRECTORY_SAVE_DATA_SET_READABLE_FAILED,
                        "File path: " + file.getAbsolutePath(),
                        null));
            }
            // flush, sync の順番で呼び出す。
            os.flush();
            // flush pushes buffered bytes to the file descriptor first, then sync asks the system
            // to write them to the device before success is returned.
            os.getFD().sync();
        } catch (SecurityException e) {
            return Status.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_SAVE_DATA_SECURITY_EXCEPTION,
                    "File path: " + file.getAbsolutePath(),
                    e));
        } catch (IOException e) {
            return Status.failure(new FiveException(
                    ErrorCode.FIVE_DIRECTORY_SAVE_DATA_IO_EXCEPTION,
                    "File path: " + file.getAbsolutePath(),
                    e));
        } finally {
            if (os != null) {
                try {
                    // Closing runs on every exit, including the early failure returns; a close
                    // error is logged but does not change the returned status.
                    os.close();
                } catch (IOException e) {
                    this.logger.log(DataDirectory.class.getName(), Log.getStackTraceString(e));
                }
            }
        }
        return Status.success();
    }
}
