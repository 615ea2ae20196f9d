package com.caltalix.apollo.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.tomcat.util.http.fileupload.IOUtils;

public class McFileUtils {

	/**
	 * Join some of files into one.
	 * 
	 * @param dest
	 *            : target file.
	 * @param sources
	 *            : source files.
	 * @throws IOException
	 */
	public static void joinFiles(File dest, File[] sources) throws IOException {
		BufferedOutputStream bos = null;
		try {
			bos = openOutputStream(dest);
			for (File f : sources) {
				appendFile(bos, f);
			}
		} finally {
			IOUtils.closeQuietly(bos);
		}
	}

	private static BufferedOutputStream openOutputStream(File file) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, true));
	}

	private static void appendFile(OutputStream os, File file) throws IOException {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			IOUtils.copy(bis, os);
		} finally {
			IOUtils.closeQuietly(bis);
		}
	}

	public static String getShortFileName(String fileName) {
		int p = fileName.lastIndexOf("/");
		if (p > -1)
			return fileName.substring(p + 1, fileName.length());

		p = fileName.lastIndexOf("\\");
		if (p > -1)
			return fileName.substring(p + 1, fileName.length());

		return fileName;
	}

	public static String getExtension(String fileName) {
		int p = fileName.lastIndexOf(".");
		if (p > -1)
			return fileName.substring(p + 1, fileName.length());
		else
			return null;
	}

	public static String getFileNameWithoutExt(String fileName) {
		String shortName = getShortFileName(fileName);
		String ext = getExtension(shortName);
		if (ext == null)
			return shortName;
		else
			return shortName.substring(0, shortName.length() - ext.length() - 1);
	}

	public static List<File> listFilesInFolder(File dir, List<File> list, boolean isAppendFolder) {
		if (list == null) {
			list = new ArrayList<File>();
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				list.add(file);
			} else if (file.isDirectory()) {
				if (isAppendFolder) {
					list.add(file);
				}
				list = listFilesInFolder(file, list, isAppendFolder);
			}
		}
		return list;
	}

	/**
	 * Extract file, .zip/.tar/.tar.gz
	 * @param archiveFile - .zip, .tar or .tar.gz file
	 * @param targetPath - target directory including file content after extracted
	 * @param password 
	 * @return
	 * @throws IOException
	 * @throws ZipException
	 */
	public static boolean extract(File archiveFile, File targetPath, String password) throws IOException, ZipException {

		String ext = McFileUtils.getExtension(archiveFile.getName());
		if (ext != null && ext.equalsIgnoreCase("zip")) {
			return extractZip(archiveFile, targetPath, password);
		} else if (ext != null && ext.equalsIgnoreCase("tar")) {
			return extractTar(archiveFile, targetPath, password);
		} else if (ext != null && ext.equalsIgnoreCase("gz")) {
			return extractTarGz(archiveFile, targetPath, password);
		} else {
			throw new ZipException("Unknown file type, .zip, .tar, .tar.gz can be extracted only");
		}

	}

	private static boolean extractZip(File archiveFile, File targetPath, String password) throws ZipException {
		// Initiate ZipFile object with the path/name of the zip file.
		ZipFile zipFile = new ZipFile(archiveFile);

		// Validate if it is a zip file.
		if (!zipFile.isValidZipFile()) {
			throw new ZipException("Compressed file is not legitimate, it may be damaged.");
		}

		// Generate destination folder for uncompressing file,If it does not
		// exist, create folder
		if (!targetPath.exists()) {
			targetPath.mkdirs();
		}

		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password.toCharArray());
		}

		// Extract all files into specified directory
		zipFile.extractAll(targetPath.getAbsolutePath());

		return true;

	}

	private static boolean extractTar(File tarFile, File targetPath, String password) throws IOException {
		try (TarArchiveInputStream tis = new TarArchiveInputStream(new FileInputStream(tarFile))) {
			extractTarEntries(tis, targetPath);
		}

		return true;
	}

	private static boolean extractTarGz(File tarFile, File targetPath, String password) throws IOException {
		try (TarArchiveInputStream tis = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(tarFile)))) {
			extractTarEntries(tis, targetPath);
		}
		return true;
	}

	// Writes every file entry of the tar stream under targetPath; the caller closes the stream.
	private static void extractTarEntries(TarArchiveInputStream tis, File targetPath) throws IOException {
		TarArchiveEntry entry = null;
		while ((entry = tis.getNextTarEntry()) != null) {
			if (entry.isDirectory()) {
				continue;
			}
			File targetFile = resolveEntryFile(targetPath, entry.getName());
			File parent = targetFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try (FileOutputStream fos = new FileOutputStream(targetFile)) {
				IOUtils.copy(tis, fos);
			}
		}
	}

	private static File resolveEntryFile(File targetPath, String entryName) throws IOException {
		File targetFile = new File(targetPath, entryName);
		String base = targetPath.getCanonicalPath();
		String path = targetFile.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory: " + entryName);
		}
		return targetFile;
	}

	/**
	 * Compress folder, supporting .zip
	 * 
	 * @param zipFile
	 * @param srcFolder
	 * @param includeFolder
	 * @param password
	 * @return
	 * @throws ZipException
	 */
	public static String compressFolder(File zipFile, File srcFolder, boolean includeFolder, String password) throws ZipException {
		String ext = getExtension(zipFile.getAbsolutePath());
		if (ext != null && ext.equalsIgnoreCase("zip")) {
			return compressFolderWithZip(zipFile, srcFolder, includeFolder, password);
		}
		return null;
	}

	public static String compressFolderWithZip(File zipFile, File srcFolder, boolean includeFolder, String password) throws ZipException {
		File parent = zipFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// Initiate Zip File
		ZipFile zf = new ZipFile(zipFile);
		ZipParameters parameters = new ZipParameters();
		// Set compression method to deflate compression
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		// Set compression level
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setIncludeRootFolder(includeFolder);

		if (password != null) {
			parameters.setEncryptFiles(true);
			// Set the encryption method to standard Zip Encryption
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			// Set password
			parameters.setPassword(password);
		}

		zf.addFolder(srcFolder, parameters);
		return zipFile.getAbsolutePath();
	}

	/**
	 * Compress list of files with zip
	 * @param zipFile
	 * @param files
	 * @param password
	 * @return
	 * @throws ZipException
	 */
	public static String compressZipFile(File zipFile, List<File> files, String password) throws ZipException {
		File parent = zipFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// Initiate Zip File
		ZipFile zf = new ZipFile(zipFile);
		ZipParameters parameters = new ZipParameters();
		// Set compression method to deflate compression
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		// Set compression level
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

		if (password != null) {
			parameters.setEncryptFiles(true);
			// Set the encryption method to standard Zip Encryption
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			// Set password
			parameters.setPassword(password);
		}

		zf.addFiles(new ArrayList<File>(files), parameters);
		return zipFile.getAbsolutePath();
	}

	/**
	 * Check whether the folder contains files with a specific suffix.
	 * This method doesn't check subfolder
	 * @param dir
	 * @param suffixName .zip, .txt
	 * @return
	 */
	public static boolean hasFile(File dir, final String suffixName) {
		FilenameFilter suffixFilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				if (name != null && name.toLowerCase().endsWith(suffixName.toLowerCase())) {
					return true;
				}
				return false;
			}
		};

		File[] files = dir.listFiles(suffixFilter);
		if (files != null && files.length > 0) {
			return true;
		} else {
			return false;
		}
	}

}
