package com.ur.urcap.onrobot.impl;

import com.valrovio.parametersubstitution.ParameterSubstitutor;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * Reads scripts (with parameter substitution), and appends them to StringBuilders, or to lists of strings or
 * to Scriptwriters.
 *
 */
public class ScriptProcessor {
	
	public static final char TAB= '\t';
	public static final String TAB1= "\t";
	public static final String TAB2= "\t\t";
	/**
	 * Use this char when appending newlines to StringBuilder or to Scriptbuilder
	 */
	final static char NL= '\n';
	
	private ParameterSubstitutor parameterSubstitutor;
	
	/**
	 * Any "${" left after substitution aborts with IllegalStateException. This also applies when
	 * substitution was switched off and the script itself contains "${".
	 */
	private void checkSubstituted(String path, String line){
		if (line.contains("${")){
			throw new IllegalStateException("Missing substitution in: " + path + " :" + line);
		}
	}
	
	/**
	 * Reads the script at the script path and appends its lines to the string builder, after
	 * performing any variable substitution.
	 *
	 * @param scriptPath The path to the script, resolved through the class loader of this class
	 * @param replaceParameters do line-by-line parameter substitution
	 * @param prefixTabChar prefix each line with a tab character
	 * @param stringBuilder the string builder to append the lines of the script
	 */
	public void readScriptToStringBuilder(String scriptPath, boolean replaceParameters, boolean prefixTabChar, StringBuilder stringBuilder){
		// A missing resource gives null here, and the Scanner constructor then throws
		// NullPointerException.
		InputStream fis = getClass().
				getResourceAsStream(scriptPath);
		Scanner inputScanner = new Scanner(fis,"UTF-8");
		try {
			while (inputScanner.hasNextLine()) {
				String line = inputScanner.nextLine();   
				if (replaceParameters){
					line=  parameterSubstitutor.replace(line);
				}
				if (prefixTabChar){
					// If a later line fails the check, the builder keeps everything appended up to
					// that point, including this tab.
					stringBuilder.append(TAB);
				}
				checkSubstituted(scriptPath, line);
				// Scanner strips each line terminator, so "\r\n" lines end up with a plain '\n'.
				stringBuilder.append(line).append(NL);
			}
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closing the Scanner closes the underlying stream too.
			inputScanner.close();
		}
	}
	
	public void readInputStreamScriptToStringBuilder(InputStream is, boolean replaceParameters, boolean prefixTabChar, StringBuilder stringBuilder){
		// The caller's stream is closed at the end by closing this Scanner.
		Scanner inputScanner = new Scanner(is,"UTF-8");
		try {
			while (inputScanner.hasNextLine()) {
				String line = inputScanner.nextLine();
				if (replaceParameters){
					line=  parameterSubstitutor.replace(line);
				}
				if (prefixTabChar){
					stringBuilder.append(TAB);
				}
				checkSubstituted("inputStream", line);
				stringBuilder.append(line).append(NL);
			}
		} finally {
			inputScanner.close();
		}
	}
	
	
	/**
	 * Reads the script at the script path into a list, one entry per line, each ending with a newline.
	 */
	public void readScriptToList(String path, boolean expandParameters, List<String> addTo){
		InputStream fis = getClass().
				getResourceAsStream(path);
		Scanner inputScanner = new Scanner(fis,"UTF-8");
		try {
			while (inputScanner.hasNextLine()) {
				String line = inputScanner.nextLine();   
				if (expandParameters){
					line=  parameterSubstitutor.replace(line);
				}
				//Line breaks are added here, so we remove the one that we used to split the lines
				checkSubstituted(path, line);
				// On failure, the list keeps the lines added before the bad one.
				addTo.add(line+"\n");
			}
		} finally {
			inputScanner.close();
		}
	}

	/**
	 * Reads the script at the script path into the Scriptwriter, each line ending with a newline.
	 */
	public void readScriptToWriter(String path, boolean expandParameters, ScriptWriter writer){
		InputStream fis = getClass().
				getResourceAsStream(path);
		Scanner inputScanner = new Scanner(fis,"UTF-8");
		try {
			while (inputScanner.hasNextLine()) {
				String line = inputScanner.nextLine();   
				if (expandParameters){
					line=  parameterSubstitutor.replace(line);
				}
				//Line breaks are added here, so we remove the one that we used to split the lines
				checkSubstituted(path, line);
				writer.appendLine(line+"\n");
			}
		} finally {
			inputScanner.close();
		}
	}
	
	
	/**
	 * Must be set before any read with substitution enabled, or replace throws
	 * NullPointerException.
	 */
	public void setParameterSubstitutor(ParameterSubstitutor parameterSubstitutor) {
		this.parameterSubstitutor = parameterSubstitutor;
	}

	
}
