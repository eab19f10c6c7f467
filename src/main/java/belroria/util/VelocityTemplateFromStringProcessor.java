/*
 * Command-line tool that reads four -name=value options and loads the template and fragment files
 * as text. It renders the template through the string-based Velocity manager with the fragment
 * bound to the token name, so with -token.name=header each $header becomes the full fragment text.
 * The result is written to the output file in the platform default charset.
 */
package belroria.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Processes Velocity files and replaces a given token with a given
 * string fragment.
 */
public class VelocityTemplateFromStringProcessor {

	private String templateFilePath;
	private String outputFilePath;
	private String fragmentFilePath;
	private String tokenName;
	
	private static String newLine = System.getProperty("line.separator");

	/**
	 * Each value is everything after the first '=', trimmed, so "-output.file= out.txt " gives
	 * "out.txt". Unknown arguments are ignored, and a repeated option keeps its last value.
	 */
	private void loadArgs(String[] args) throws Exception {

		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-template.file=")) {
				templateFilePath = args[i].substring(args[i].indexOf("=") + 1)
						.trim();
				System.out.println("template.file: " + templateFilePath);
			}
			
			if (args[i].startsWith("-token.name=")) {
				tokenName = args[i].substring(args[i].indexOf("=") + 1)
						.trim();
				System.out.println("token.name: " + tokenName);
			}
			
			if (args[i].startsWith("-fragment.file=")) {
				fragmentFilePath = args[i].substring(args[i].indexOf("=") + 1)
						.trim();
				System.out.println("fragment.file: " + fragmentFilePath);
			}
			
			if (args[i].startsWith("-output.file=")) {
				outputFilePath = args[i].substring(
						args[i].indexOf("=") + 1).trim();
				System.out.println("output.file: " + outputFilePath);
			}			
		}
		
		// All four values are required; if any one is missing, the method prints usage and aborts
		// with IllegalStateException.
		if (templateFilePath == null || 
		    tokenName == null ||
		    fragmentFilePath == null ||
		    outputFilePath == null ) {
			showUsage();
			throw new IllegalStateException("one or more req'd parms is missing");
		}
	}

	private String loadFile(String path) throws Exception {
		
		StringBuilder sb = new StringBuilder(10000);
		BufferedReader br = new BufferedReader(new FileReader(path));
		String line;
		while ((line = br.readLine()) != null)   {
			sb.append(line);
			// Every line, including the last, is followed by the platform line separator. This
			// normalizes line endings, a non-empty file's text always ends with one, and an empty
			// file yields an empty string.
			sb.append(newLine);
		}		
		
		br.close();
		return sb.toString();
	}
	
	private void perform() throws Exception {
		Map<String,String> replMap = new HashMap<String,String>(2);
		
		String templateText = loadFile(templateFilePath);
		String fragmentText = loadFile(fragmentFilePath);
		
		replMap.put(tokenName, fragmentText);
		VelocityTemplateFromStringManager m = VelocityTemplateFromStringManager.getInstance();
		
		String output = m.processTemplate(templateText, replMap);
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(outputFilePath));
		bw.write(output);
		bw.close();
	}
	
	private static void showUsage() {
		System.out.println(newLine + "Usage:");		
		System.out.println("java belroria.util.VelocityTemplateFromStringProcessor \\");
		System.out.println("  -token.name=<token-to-be-replaced> \\");
		System.out.println("  -template.file=<template-file-path> \\");
		System.out.println("  -output.file=<output-file-path> \\");
		System.out.println("  -fragment.file=<fragment-file-path>");
	}
	
	public static void main(String[] args) throws Exception {
		// Too few arguments only prints usage; execution continues, and loadArgs decides whether a
		// required value is missing.
		if(args == null || args.length < 4) {
			showUsage();
		}
		
		VelocityTemplateFromStringProcessor proc = new VelocityTemplateFromStringProcessor();
		try {
			proc.loadArgs(args);
			proc.perform();
		} catch (Exception e) {
			System.err.println("Exception occurred: " + e.getMessage());
			throw e;
		}
	}

}
