/*
 * Tests STLFileReader on temporary files: ASCII files with several solids, binary files whose
 * header begins with "solid", and malformed input. The reader does all its parsing in the
 * constructor, so getNumOfFacets answers straight away and every format error surfaces there as an
 * IOException. getNextFacet then fills caller-supplied arrays one facet at a time, running across
 * solid boundaries, and returns false once all facets have been read.
 */
package com.ur.urcap.onrobot.impl.animation.stlreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class STLFileReaderTest {

	/**
	 * The reader takes a URL, so content is written to a temp file that is deleted on exit.
	 */
	private static URL write(byte[] content) throws IOException {
		File f = File.createTempFile("mesh", ".stl");
		f.deleteOnExit();
		Files.write(f.toPath(), content);
		return f.toURI().toURL();
	}

	/**
	 * The reader writes into the arrays passed in; the 1e-6 tolerance covers values that the
	 * binary format stores as floats.
	 */
	private static void assertFacet(STLFileReader reader, double[] normal, double[][] vertices) {
		double[] n = new double[3];
		double[][] v = new double[3][3];
		assertTrue(reader.getNextFacet(n, v));
		assertArrayEquals(normal, n, 1e-6);
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(vertices[i], v[i], 1e-6);
		}
	}

	@Test
	public void readsEachSolidOfAnAsciiFile() throws IOException {
		// Two solids, the second without a name, with one vertex written in exponent form: 1.5e1
		// must be read as 15.
		String text = "solid first part\n"
				+ " facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 1 0 0\n   vertex 0 1 0\n  endloop\n endfacet\n"
				+ " facet normal 0 -1 0\n  outer loop\n   vertex 0 0 0\n   vertex 1.5e1 0 0\n   vertex 0 0 -2.25\n  endloop\n endfacet\n"
				+ "endsolid first part\n"
				+ "solid\n"
				+ " facet normal 1 0 0\n  outer loop\n   vertex 3 4 5\n   vertex 3 5 5\n   vertex 3 4 6\n  endloop\n endfacet\n"
				+ "endsolid\n";
		STLFileReader reader = new STLFileReader(write(text.getBytes(StandardCharsets.US_ASCII)));

		// One count per solid, in file order: 2 facets, then 1.
		assertArrayEquals(new int[] {2, 1}, reader.getNumOfFacets());
		assertFacet(reader, new double[] {0, 0, 1}, new double[][] {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}});
		assertFacet(reader, new double[] {0, -1, 0}, new double[][] {{0, 0, 0}, {15, 0, 0}, {0, 0, -2.25}});
		assertFacet(reader, new double[] {1, 0, 0}, new double[][] {{3, 4, 5}, {3, 5, 5}, {3, 4, 6}});
		assertFalse(reader.getNextFacet(new double[3], new double[3][3]));
	}

	@Test
	public void readsABinaryFileEvenWhenItsHeaderStartsLikeAscii() throws IOException {
		// Binary layout: an 80-byte header, a little-endian int facet count, then 50 bytes per
		// facet (12 floats for the normal and three vertices, plus a 2-byte attribute), which
		// gives 84 + 2 * 50 = 184 bytes here.
		ByteBuffer b = ByteBuffer.allocate(84 + 2 * 50).order(ByteOrder.LITTLE_ENDIAN);
		// Because the header begins with "solid", the reader must still recognise the file as
		// binary rather than as ASCII.
		b.put("solid exported as binary".getBytes(StandardCharsets.US_ASCII));
		b.position(80);
		b.putInt(2);
		float[][] facets = {
			{0, 0, 1, 0, 0, 0, 10, 0, 0, 0, 10, 0},
			{0.5f, 0.5f, 0, -1, -2, -3, 4.5f, 5, 6, 7, 8, 9.25f}};
		for (float[] facet : facets) {
			for (float value : facet) {
				b.putFloat(value);
			}
			b.putShort((short) 0);
		}
		STLFileReader reader = new STLFileReader(write(b.array()));

		assertArrayEquals(new int[] {2}, reader.getNumOfFacets());
		assertFacet(reader, new double[] {0, 0, 1}, new double[][] {{0, 0, 0}, {10, 0, 0}, {0, 10, 0}});
		// 0.5, 4.5 and 9.25 are exact in float, so they read back within the tolerance.
		assertFacet(reader, new double[] {0.5, 0.5, 0}, new double[][] {{-1, -2, -3}, {4.5, 5, 6}, {7, 8, 9.25}});
		assertFalse(reader.getNextFacet(new double[3], new double[3][3]));
	}

	@Test
	public void refusesMalformedFiles() throws IOException {
		// The broken files are a vertex with two coordinates, a solid without endsolid, and a
		// non-numeric normal.
		String[] broken = {
			"solid s\n facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 1 0\n  endloop\n endfacet\nendsolid s\n",
			"solid s\n facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 1 0 0\n   vertex 0 1 0\n  endloop\n endfacet\n",
			"solid s\n facet normal x 0 1\n"};
		for (String text : broken) {
			try {
				new STLFileReader(write(text.getBytes(StandardCharsets.US_ASCII)));
				fail("accepted: " + text);
			} catch (IOException expected) {
			}
		}
		// A binary file that announces more facets than it holds.
		ByteBuffer b = ByteBuffer.allocate(84 + 50).order(ByteOrder.LITTLE_ENDIAN);
		b.position(80);
		b.putInt(3);
		try {
			new STLFileReader(write(b.array()));
			fail("accepted a truncated binary file");
		} catch (IOException expected) {
		}
	}
}
