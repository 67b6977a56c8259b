package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Stand-in for the zip library that the app calls (no registry here serves it): only the member
 * that the app uses, handing on to zip4j, which reads password-protected zips.
 */
public class ZipArchive {

    public void unzip(String zipPath, String destDir, String password) {
        try {
            new ZipFile(zipPath, password.toCharArray()).extractAll(destDir);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }
}
