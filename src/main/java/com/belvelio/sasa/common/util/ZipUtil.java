/*
 * Compresses files and directories into a zip file, and extracts a zip into a directory. compress
 * walks each given file recursively through compressEntry, naming entries by their path from that
 * file's own name downward, and finishes and closes the stream even when an entry throws. extract
 * reads every entry, skips names that would land outside the destination, optionally keeps only
 * names containing a given text, and writes each kept entry through extractEntry. It returns the
 * files it handled.
 */
package com.belvelio.sasa.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 针对zip文件的压缩与解压
 */
public final class ZipUtil {

  /**
   * 压缩List<File>到指定路径
   *
   * @param resFileList 待压缩的文件List
   * @param zipFile     生成的路径文件
   * @throws IOException IO错误时抛出
   */
  public static boolean compress(final Collection<File> resFileList, final File zipFile)
      throws IOException {
    // The archive's entries get no comment.
    return compress(resFileList, zipFile, null);
  }

  /**
   * 压缩List<File>到指定路径
   *
   * @param resFileList 待压缩的文件List
   * @param zipFile     生成的路径文件
   * @param comment     压缩文件的注释
   * @throws IOException IO错误时抛出
   */
  public static boolean compress(final Collection<File> resFileList, final File zipFile,
      final String comment) throws IOException {
    // Null arguments return false without creating the zip file.
    if (resFileList == null || zipFile == null) return false;
    ZipOutputStream zos = null;
    try {
      zos = new ZipOutputStream(new FileOutputStream(zipFile));//创建ZIP
      for (File resFile : resFileList) {
        // An IOException from any entry propagates after the finally block has finished and closed
        // the stream.
        if (!compressEntry(resFile, "", zos, comment)) return false;
      }
    } finally {
      if (zos != null) {
        zos.finish();
        zos.close();
      }
    }
    return true;
  }


  private static boolean compressEntry(final File resFile, String parentPath,
      final ZipOutputStream zos, final String comment) throws IOException {
    // The entry name grows by one path segment per level. Compressing directory "a" that holds
    // "b/c.txt" gives "a/b/c.txt" where the separator is '/'. Top-level calls start from an empty
    // parent, so names have no leading separator.
    parentPath += ((isBlank(parentPath) ? "" : File.separator) + resFile.getName());
    if (resFile.isDirectory()) {
      File[] fileList = resFile.listFiles();
      // listFiles returns null for an unreadable directory. That case, like an empty directory,
      // writes a directory entry ending in "/" so the folder still appears in the archive.
      if (fileList != null && fileList.length > 0) {
        for (File file : fileList) {
          if (!compressEntry(file, parentPath, zos, comment)) return false;
        }
      } else {
        ZipEntry entry = new ZipEntry(parentPath + "/");
        entry.setComment(comment);
        zos.putNextEntry(entry);
        zos.closeEntry();
      }
    } else {
      InputStream is = null;
      try {
        is = new BufferedInputStream(new FileInputStream(resFile));
        ZipEntry entry = new ZipEntry(parentPath);
        entry.setComment(comment);
        zos.putNextEntry(entry);
        // Copies the file in 4096-byte chunks.
        byte buffer[] = new byte[4096];
        int len;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
          zos.write(buffer, 0, len);
        }
        zos.closeEntry();
      } finally {
        // The input is closed even if a write fails; the zip stream itself is closed by compress.
        if (is != null) is.close();
      }
    }
    return true;
  }

  /**
   * 解压zip到指定路径
   *
   * @param zipFile 要解压的目标文件
   * @param destDir 指定解压目录
   * @return 解压后文件数组
   * @throws IOException IO错误时抛出
   */
  public static List<File> extract(final File zipFile, final File destDir) throws IOException {
    return extract(zipFile, destDir, null);
  }

  /**
   * 解压zip的某个文件夹(filePath)到指定目录
   *
   * @param zipFile  要解压的目标文件
   * @param destDir  指定解压目录
   * @param filePath 待解压的文件或文件夹，可为null
   * @return 解压后文件数组
   * @throws IOException IO错误时抛出
   */
  public static List<File> extract(final File zipFile, final File destDir, final String filePath)
      throws IOException {
    // Null arguments return null rather than an empty list.
    if (zipFile == null || destDir == null) return null;
    List<File> files = new ArrayList<>();
    // The zip is opened before the try, so a failure here throws with nothing to close.
    ZipFile zip = new ZipFile(zipFile);
    Enumeration<?> entries = zip.entries();
    try {
      if (isBlank(filePath)) {
        while (entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          String entryName = entry.getName();
          // Names that contain "../", or that resolve after canonicalization to a path outside
          // destDir, are logged and skipped, so those entries are not written.
          if (entryName.contains("../") || !isInsideDir(destDir, entryName)) {
            LogUtils.logFormatted("entryName: " + entryName + " is dangerous!");
            continue;
          }
          if (!extractEntry(destDir, files, zip, entry, entryName)) {
            // If a directory or file cannot be created, extraction stops. The returned list
            // includes the entry that failed.
            return files;
          }
        }
      } else {
        while (entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          String entryName = entry.getName();
          if (entryName.contains("../") || !isInsideDir(destDir, entryName)) {
            LogUtils.logFormatted("entryName: " + entryName + " is dangerous!");
            continue;
          }
          // This is a plain substring match, so filePath "img" also matches "a/img2/x.png".
          if (entryName.contains(filePath)) {
            if (!extractEntry(destDir, files, zip, entry, entryName)) return files;
          }
        }
      }
      return files;
    } finally {
      zip.close();
    }
  }

  private static boolean extractEntry(File destDir, List<File> files, ZipFile zip, ZipEntry entry, String entryName) throws IOException {
    File entryFile = new File(destDir, entryName);
    // The file is added before it is created, so an entry that fails still appears in the list.
    files.add(entryFile);
    if (entry.isDirectory()) {
      if (!ensureDirectory(entryFile)) {
        return false;
      }
    } else {
      // createFile also makes any missing parent directories. An existing directory at this path
      // makes it fail.
      if (!createFile(entryFile)) {
        return false;
      }
      InputStream in = null;
      OutputStream out = null;
      try {
        in = new BufferedInputStream(zip.getInputStream(entry));
        out = new BufferedOutputStream(new FileOutputStream(entryFile));
        byte buffer[] = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
          out.write(buffer, 0, len);
        }
      } finally {
        if (in != null) in.close();
        // Both streams are closed in finally, even when copying throws.
        if (out != null) out.close();
      }
    }
    return true;
  }

  private static boolean isInsideDir(File destDir, String entryName) throws IOException {
    String base = destDir.getCanonicalPath();
    String target = new File(destDir, entryName).getCanonicalPath();
    // The trailing separator stops a sibling such as "/data/out2" from passing as inside
    // "/data/out". The base directory itself also counts as inside.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.equals(base) || target.startsWith(prefix);
  }

  private static boolean ensureDirectory(final File file) {
    // An existing path succeeds only if it is a directory. Otherwise every missing directory on
    // the path is created.
    return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
  }

  private static boolean createFile(final File file) {
    if (file == null) return false;
    if (file.exists()) {
      // An existing regular file is reused and then overwritten by extractEntry; only a directory
      // at this path fails.
      return file.isFile();
    }
    if (!ensureDirectory(file.getParentFile())) return false;
    try {
      return file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns true for null, empty or all-whitespace text.
   */
  private static boolean isBlank(String s) {
    if (s == null) return true;
    for (int i = 0, len = s.length(); i < len; ++i) {
      if (!Character.isWhitespace(s.charAt(i))) return false;
    }
    return true;
  }
}
