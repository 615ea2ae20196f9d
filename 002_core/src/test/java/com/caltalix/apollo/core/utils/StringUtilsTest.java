/*
 * Tests StringUtils hashing, name and path formatting, server-domain extraction, and Base16
 * conversion.
 */
package com.caltalix.apollo.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class StringUtilsTest {
	@Test
	public void hashes() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", StringUtils.md5("hello"));

		String[] fields = { "name", "qty" };
		// Only the listed fields feed the hash. A different "note" leaves it unchanged, while a
		// different "qty" changes it.
		String hash = StringUtils.calcObjHash(Map.of("name", "bolt", "qty", 3, "note", "a"), fields);
		assertEquals(hash, StringUtils.calcObjHash(Map.of("name", "bolt", "qty", 3, "note", "b"), fields));
		assertNotEquals(hash, StringUtils.calcObjHash(Map.of("name", "bolt", "qty", 4, "note", "a"), fields));
	}

	@Test
	public void namesAndPaths() {
		assertEquals("John Smith", StringUtils.formatFullName("John", "Smith"));
		// For these inputs, Latin names come out as given name, a space, then family name. Chinese
		// names come out as family name first with no space.
		assertEquals("李小明", StringUtils.formatFullName("小明", "李"));
		assertEquals("file:///C:/data", StringUtils.formatSystemPath("C:/data"));
		// A scheme already present is left as it is, whatever its case.
		assertEquals("FILE:///C:/data", StringUtils.formatSystemPath("FILE:///C:/data"));
		assertEquals("C:/data", StringUtils.formatPhysicalPath("file:///C:/data"));
		assertEquals("C:/data", StringUtils.formatPhysicalPath("C:/data"));
	}

	@Test
	public void extractsTheServerDomain() {
		assertEquals("api.apollo.test", StringUtils.extractServerDomain("https://api.apollo.test:8443/v1"));
		assertEquals("api.apollo.test", StringUtils.extractServerDomain("http://api.apollo.test/v1/items"));
		// The scheme, port and path are stripped, and a bare host is returned unchanged.
		assertEquals("api.apollo.test", StringUtils.extractServerDomain("api.apollo.test"));
	}

	@Test
	public void base16() {
		byte[] data = { 0x0A, (byte) 0xFF, 0x00 };
		assertEquals("0AFF00", Base16.toString(data));
		// fromString accepts lowercase digits and spaces. An odd number of hex digits gives null.
		assertArrayEquals(data, Base16.fromString("0a ff 00"));
		assertNull(Base16.fromString("0AF"));
	}
}
