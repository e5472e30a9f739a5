/*
 * Reads and writes whole text files in the activity's private files directory through a singleton.
 * init must give it an activity first. saveInfoToLocalFile and getLocalFileData build the path as
 * filesDir + "/" + filename and return null for an empty name or when init has not run. readFile
 * and writeFile do the actual I/O and catch IOException, so a failed read gives "" and a failed
 * write is only logged.
 */
package com.sollatro.app;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilesHelper {

    private AppActivity activity = null;
    private static FilesHelper instance;

    //FilesHelper getInstance
    static FilesHelper getInstance() {
        if (instance == null) {
            instance = new FilesHelper();
        }
        return instance;
    }
    private FilesHelper(){
    }

    /**
     * Returns null before any I/O for an empty name or a missing activity, but "" when the file
     * cannot be read; callers must treat both as "no data".
     */
    public String getLocalFileData(String filename){
        Log.d("FilesHelper", "getLocalFileData fileName:" + filename);
        if(filename.isEmpty()){
            Logger.warn("FilesHelper", "getLocalFileData: filename is empty");
            return null;
        }
        if(activity == null){
            Logger.warn("FilesHelper", "mContent is null");
            return null;
        }

        return readFile(new File(activity.getFilesDir() + "/" + filename));
    }

    public void init(AppActivity activity)
    {
        Logger.debug("FilesHelper", "init");
        this.activity = activity;
    }

    /**
     * @function : write info to text file
     * @param content
     * @param filename
     * @return the full file path, or null if it could not be resolved
     */
    public String saveInfoToLocalFile(String content, String filename){
        Log.d("FilesHelper","saveInfoToLocalFile fileName: "+filename);
        if(filename.isEmpty()){
            Logger.warn("FilesHelper", "saveInfoToLocalFile: filename is empty");
            return null;
        }
        if(activity == null){
            Logger.warn("FilesHelper", "mContent is null");
            return null;
        }
        // This path is returned even if writeFile fails, because write errors are only logged.
        String fullFilePath = activity.getFilesDir() + "/" + filename;
        writeFile(new File(fullFilePath), content);
        return fullFilePath;
    }

    /**
     * get the txt file content
     * @param file
     * @return the file content, or "" on error
     */
    public String readFile(File file) {
        try {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                // Reads the whole file into one buffer sized by its length and decodes it with the
                // platform default charset.
                byte[] bytes = new byte[(int) raf.length()];
                raf.readFully(bytes);
                return new String(bytes);
            }
        } catch (IOException e) {
            Logger.warn("FilesHelper", "readInstallationFile err " + e.toString());
            return "";
        }
    }

    /**
     *write file
     * @param file
     * @param content
     */
    public void writeFile(File file, String content) {
        try {
            // Opening the stream creates or truncates the file, so empty content leaves an empty
            // file, not the old data.
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!content.isEmpty())
                    out.write(content.getBytes());
            }
        } catch (IOException e) {
            Logger.error("FilesHelper", "writeInstallationFile err " + e.toString());
        }
    }
}
