/*
 * Tests McFileUtils on password-protected zips, tar and tar.gz extraction, file joining, file-name
 * parsing and folder listing, all inside a JUnit TemporaryFolder that is removed after each test.
 * The write and read helpers handle UTF-8 text at paths relative to a directory. The writeTar
 * helper builds single-entry archives with commons-compress, so extraction is tested on archives
 * that McFileUtils did not create.
 */
package com.caltalix.apollo.core.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class McFileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String content) throws IOException {
		File file = new File(dir, name);
		// mkdirs creates intermediate folders such as "sub" for nested names like "sub/b.txt".
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(UTF_8));
		return file;
	}

	private String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), UTF_8);
	}

	// Writes one tar entry with commons-compress and closes the stream.
	private void writeTar(OutputStream out, String name, String content) throws IOException {
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
			byte[] bytes = content.getBytes(UTF_8);
			TarArchiveEntry entry = new TarArchiveEntry(name);
			entry.setSize(bytes.length);
			tar.putArchiveEntry(entry);
			tar.write(bytes);
			tar.closeArchiveEntry();
		}
	}

	@Test
	public void zipRoundTripsWithPassword() throws Exception {
		File src = tmp.newFolder("src");
		File a = write(src, "a.txt", "alpha");
		File b = write(src, "sub/b.txt", "beta");
		// The "out" folder is never created here, so compressFolder has to cope with a missing
		// parent directory.
		File zip = new File(tmp.getRoot(), "out/folder.zip");
		McFileUtils.compressFolder(zip, src, false, "secret");
		File target = tmp.newFolder("unzipped");
		assertTrue(McFileUtils.extract(zip, target, "secret"));
		assertEquals("alpha", read(target, "a.txt"));
		assertEquals("beta", read(target, "sub/b.txt"));

		File files = new File(tmp.getRoot(), "files.zip");
		// compressZipFile stores the files flat, so sub/b.txt comes back as plain b.txt.
		McFileUtils.compressZipFile(files, List.of(a, b), "secret");
		File flat = tmp.newFolder("flat");
		assertTrue(McFileUtils.extract(files, flat, "secret"));
		assertEquals("alpha", read(flat, "a.txt"));
		assertEquals("beta", read(flat, "b.txt"));
	}

	@Test
	public void extractsTarAndTarGzAndRefusesOthers() throws Exception {
		File tar = new File(tmp.getRoot(), "plain.tar");
		writeTar(new FileOutputStream(tar), "sub/t.txt", "tar text");
		File gz = new File(tmp.getRoot(), "packed.tar.gz");
		// Gzip wraps the tar stream, and extract recognises the ".tar.gz" name.
		writeTar(new GzipCompressorOutputStream(new FileOutputStream(gz)), "g.txt", "gz text");
		File target = tmp.newFolder("target");
		// Non-zip archives take a null password.
		assertTrue(McFileUtils.extract(tar, target, null));
		assertTrue(McFileUtils.extract(gz, target, null));
		assertEquals("tar text", read(target, "sub/t.txt"));
		assertEquals("gz text", read(target, "g.txt"));

		File evil = new File(tmp.getRoot(), "evil.tar");
		// The entry "../x" resolves outside the target, to tmp/x. Extraction must throw
		// IOException and leave that file uncreated.
		writeTar(new FileOutputStream(evil), "../x", "outside");
		assertThrows(IOException.class, () -> McFileUtils.extract(evil, target, null));
		assertFalse(new File(tmp.getRoot(), "x").exists());
		// An empty ".rar" file ends in a ZipException rather than a false return.
		assertThrows(ZipException.class, () -> McFileUtils.extract(write(tmp.getRoot(), "a.rar", ""), target, null));
	}

	@Test
	public void joinsFilesInOrder() throws Exception {
		File dest = new File(tmp.getRoot(), "joined.txt");
		// The files are joined in array order with no separator, giving "one,two".
		McFileUtils.joinFiles(dest, new File[] { write(tmp.getRoot(), "1.txt", "one,"), write(tmp.getRoot(), "2.txt", "two") });
		assertEquals("one,two", read(tmp.getRoot(), "joined.txt"));
	}

	@Test
	public void namesAndListings() throws Exception {
		// Both "/" and "\" separate path parts. The extension is only the text after the last dot
		// and is null when there is no dot.
		assertEquals("c.tar.gz", McFileUtils.getShortFileName("/a/b/c.tar.gz"));
		assertEquals("c.txt", McFileUtils.getShortFileName("C:\\a\\c.txt"));
		assertEquals("gz", McFileUtils.getExtension("c.tar.gz"));
		assertNull(McFileUtils.getExtension("README"));
		assertEquals("c.tar", McFileUtils.getFileNameWithoutExt("/a/c.tar.gz"));
		assertEquals("README", McFileUtils.getFileNameWithoutExt("/a/README"));

		File dir = tmp.newFolder("dir");
		File top = write(dir, "Top.TXT", "");
		File deep = write(dir, "sub/deep.zip", "");
		// hasFile matches ".txt" against "Top.TXT" regardless of case. It does not find
		// sub/deep.zip, so only the top folder is searched.
		assertTrue(McFileUtils.hasFile(dir, ".txt"));
		assertFalse(McFileUtils.hasFile(dir, ".zip"));

		// Sets ignore listing order. With false the listing holds only files, taken recursively;
		// with true it also holds the "sub" folder.
		assertEquals(Set.of(top, deep), Set.copyOf(McFileUtils.listFilesInFolder(dir, null, false)));
		assertEquals(Set.of(top, deep, deep.getParentFile()), Set.copyOf(McFileUtils.listFilesInFolder(dir, null, true)));
	}
}
