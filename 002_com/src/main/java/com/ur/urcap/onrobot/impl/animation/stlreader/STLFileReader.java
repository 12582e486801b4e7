package com.ur.urcap.onrobot.impl.animation.stlreader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the facets of an ASCII or binary STL file. The whole file is parsed when the reader is
 * built, so a malformed file fails there with an IOException; the facets are then handed out one
 * at a time, in file order, across all solids.
 */
public class STLFileReader {

	private static final int BINARY_HEADER_SIZE = 80;
	private static final int BINARY_FACET_SIZE = 50;

	private final List<Integer> facetCounts = new ArrayList<Integer>();
	/**
	 * Each facet is twelve numbers: the normal, then the three vertices.
	 */
	private final List<double[]> facets = new ArrayList<double[]>();
	private int nextFacet = 0;

	public STLFileReader(URL url) throws IOException {
		if (url == null) {
			throw new IOException("No STL file given");
		}
		byte[] data;
		InputStream in = url.openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		if (isBinary(data)) {
			readBinary(data);
		} else {
			readAscii(new String(data, StandardCharsets.US_ASCII));
		}
	}

	/**
	 * A binary file is exactly header, count and count facets long. ASCII files start with "solid",
	 * which a binary header may also do, so the length decides first.
	 */
	private static boolean isBinary(byte[] data) {
		if (data.length >= BINARY_HEADER_SIZE + 4) {
			long count = ByteBuffer.wrap(data, BINARY_HEADER_SIZE, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
			if (data.length == BINARY_HEADER_SIZE + 4 + count * BINARY_FACET_SIZE) {
				return true;
			}
		}
		return !new String(data, 0, Math.min(data.length, 5), StandardCharsets.US_ASCII).equals("solid");
	}

	private void readBinary(byte[] data) throws IOException {
		if (data.length < BINARY_HEADER_SIZE + 4) {
			throw new IOException("STL file too short: " + data.length + " bytes");
		}
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		buffer.position(BINARY_HEADER_SIZE);
		long count = buffer.getInt() & 0xFFFFFFFFL;
		if (buffer.remaining() != count * BINARY_FACET_SIZE) {
			throw new IOException("Binary STL file announces " + count + " facets but holds " + buffer.remaining() + " bytes of facets");
		}
		for (long i = 0; i < count; i++) {
			double[] facet = new double[12];
			for (int k = 0; k < 12; k++) {
				facet[k] = buffer.getFloat();
			}
			buffer.getShort(); // attribute byte count, unused
			facets.add(facet);
		}
		facetCounts.add((int) count);
	}

	private void readAscii(String text) throws IOException {
		Scanner tokens = new Scanner(text);
		try {
			while (tokens.hasNext()) {
				expect(tokens, "solid");
				int count = 0;
				String word = tokens.next();
				// The solid's name, if any, runs up to its first facet.
				while (!word.equals("facet") && !word.equals("endsolid")) {
					word = nextToken(tokens);
				}
				while (word.equals("facet")) {
					double[] facet = new double[12];
					expect(tokens, "normal");
					readNumbers(tokens, facet, 0);
					expect(tokens, "outer");
					expect(tokens, "loop");
					for (int v = 0; v < 3; v++) {
						expect(tokens, "vertex");
						readNumbers(tokens, facet, 3 + 3 * v);
					}
					expect(tokens, "endloop");
					expect(tokens, "endfacet");
					facets.add(facet);
					count++;
					word = nextToken(tokens);
				}
				if (!word.equals("endsolid")) {
					throw new IOException("Expected facet or endsolid but found '" + word + "'");
				}
				facetCounts.add(count);
				// The name after endsolid, if any, ends the line.
				if (tokens.hasNextLine()) {
					tokens.nextLine();
				}
			}
		} finally {
			tokens.close();
		}
		if (facetCounts.isEmpty()) {
			throw new IOException("STL file holds no solid");
		}
	}

	private static String nextToken(Scanner tokens) throws IOException {
		if (!tokens.hasNext()) {
			throw new IOException("Unexpected end of STL file");
		}
		return tokens.next();
	}

	private static void expect(Scanner tokens, String keyword) throws IOException {
		String word = nextToken(tokens);
		if (!word.equals(keyword)) {
			throw new IOException("Expected '" + keyword + "' but found '" + word + "'");
		}
	}

	private static void readNumbers(Scanner tokens, double[] into, int offset) throws IOException {
		for (int k = 0; k < 3; k++) {
			String word = nextToken(tokens);
			try {
				into[offset + k] = Double.parseDouble(word);
			} catch (NumberFormatException e) {
				throw new IOException("Expected a number but found '" + word + "'");
			}
		}
	}

	/**
	 * @return the number of facets of each solid, in file order
	 */
	public int[] getNumOfFacets() {
		int[] counts = new int[facetCounts.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = facetCounts.get(i);
		}
		return counts;
	}

	/**
	 * Fills in the next facet's normal and its three vertices.
	 *
	 * @return false when every facet has been read, leaving both arrays unchanged
	 */
	public boolean getNextFacet(double[] normal, double[][] vertices) {
		if (nextFacet >= facets.size()) {
			return false;
		}
		double[] facet = facets.get(nextFacet++);
		System.arraycopy(facet, 0, normal, 0, 3);
		for (int v = 0; v < 3; v++) {
			System.arraycopy(facet, 3 + 3 * v, vertices[v], 0, 3);
		}
		return true;
	}
}
