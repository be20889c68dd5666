/*
 * Zips a file or folder tree into one zip file, empties a file's contents and copies a file.
 * ZipFolder opens the output stream and calls zipEntry with the source's parent folder and its
 * name, and zipEntry recurses into folders.
 */
package com.mobile.voip.sdk.api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    private static final MyLogger logger = MyLogger.getLogger("FileUtil");

    /**
     * folderString must end with a separator because it is joined straight to fileString. Each
     * entry is named with the item's own name only: zipping /a/logs stores /a/logs/x.txt as
     * "x.txt" and /a/logs/sub/y.txt as "y.txt".
     */
    private static void zipEntry(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws IOException {
        logger.i("folderString:" + folderString + "\nfileString:" + fileString + "\n" + "==========================");
        if (zipOutputSteam == null)
            return;
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            // The entry must be opened before its bytes are written, and closeEntry ends it before
            // the next entry starts.
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);

            }
            inputStream.close();

            zipOutputSteam.closeEntry();
        } else if (file.isDirectory()) {
            String tempfileList[] = file.list();
            int i;
            // An empty folder has no files to store, so it gets an entry whose name ends with a
            // separator and holds no data.
            if (tempfileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            for (i = 0; i < tempfileList.length; i++) {
                zipEntry(folderString + fileString + "/", tempfileList[i], zipOutputSteam);

            }

        }

    }

    /**
     * Replaces any existing file at zipFileString. finish writes the zip's closing records before
     * close. Exceptions reach the caller and leave the output stream open.
     */
    public static void ZipFolder(String srcFileString, String zipFileString) throws IOException {

        // 创建Zip包
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));

        // 打开要输出的文件
        File file = new File(srcFileString);

        logger.i("---->" + file.getParent() + "===" + file.getAbsolutePath());

        // 压缩
        zipEntry(file.getParent() + File.separator, file.getName(), outZip);

        // 完成,关闭
        outZip.finish();
        outZip.close();
        logger.i("zip finished");

    }

    /**
     * 清空文件内容
     *
     * @param path
     */
    public static void clearInfoForFile(String path) {
        // Creates the file if it is missing. Opening a FileWriter without append cuts the file to
        // zero length, so writing "" leaves it empty. Errors are only printed.
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * copy the source file to the destination file
     */
    public static boolean copyFile(File src, File dest) throws IOException {
        // Returns false and touches nothing if either path is a folder. Otherwise it overwrites
        // dest in 1 KB chunks and returns true; IOExceptions reach the caller.
        if (src.isDirectory() || dest.isDirectory())
            return false;
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dest);
        //create a buffer
        byte temp[] = new byte[1024];
        int len;
        // read...write...
        while ((len = in.read(temp)) != -1) {
            out.write(temp, 0, len);
        }

        out.flush();
        out.close();
        in.close();
        return true;
    }

}
