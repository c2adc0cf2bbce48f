package com.garsazo.catstudio.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileManagement {

	/**
	 * Duplica un directorio y sus elementos en otra ruta.
	 * 
	 * @param oriFile Directorio Origen
	 * @param destFile Directorio Destino
	 * @throws IOException
	 */
	public static void copyDirectory(File oriFile, File destFile) throws IOException {
		if (oriFile.isDirectory()) {
			// mkdir creates only the last level, so the parent of the destination must already
			// exist.
			if (!destFile.exists())
				destFile.mkdir();
			String[] fileList = oriFile.list();
			for (int i = 0; i < fileList.length; i++) {
				File src = new File(oriFile, fileList[i]);
				File dest = new File(destFile, fileList[i]);
				copyDirectory(src, dest);
			}
		} else
			copyFile(oriFile, destFile);
	}
	
	/**
	 * Guarda una cadena en un archivo.
	 * 
	 * @param file
	 * @param text
	 * @throws IOException
	 */
	public static void writeStr(File file, String text) throws IOException {		
		try {
		    FileOutputStream fileOut = new FileOutputStream(file);		    
		    try {
		    	// The text uses the platform default charset, and any existing content is
		    	// replaced.
		    	fileOut.write(text.getBytes());
		    	fileOut.flush();
		    } finally {
		    	fileOut.close();
		    }
		} catch  (FileNotFoundException ex) {
			// Only the message is kept; the original exception is not attached.
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Lee un archivo como un bloque de datos binarios.
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static byte[] readFile2List(File file) throws Exception {
		FileInputStream fis = null;
		BufferedInputStream bfis = null;
		try {
			fis = new FileInputStream(file);
			bfis = new BufferedInputStream(fis);
			// 10240 * 1000 = 10,240,000 bytes per read. Each read is copied into an exactly sized
			// chunk.
			int bufSize = 10240 * 1000;
			byte[] buffer = new byte[bufSize];
			int readSize = 0;
			List<byte[]> list = new ArrayList<byte[]>();
			while ((readSize = bfis.read(buffer, 0, bufSize)) != -1) {
				byte[] tmpByte = new byte[readSize];
				System.arraycopy(buffer, 0, tmpByte, 0, readSize);
				list.add(tmpByte);
			}
			// A file that arrives in one read is returned without joining. An empty file gives a
			// zero-length array.
			if (list.size() == 1) {
				return list.get(0);
			}
			int len = 0;
			for (int j = 0; j < list.size(); j++) {
				len += list.get(j).length;
			}
			buffer = new byte[len];
			len = 0;
			for (int i = 0; i < list.size(); i++) {
				byte[] bt = list.get(i);
				System.arraycopy(bt, 0, buffer, len, bt.length);
				len += bt.length;
			}
			return buffer;
		} finally {
			if (bfis != null) {
				try {
					bfis.close();
					fis.close();
				} catch (Exception ex) {

				}
			}
		}
	}
	
	/**
	 * Agrega una cadena a un archivo.
	 * 
	 * @param file
	 * @param text
	 */
	public static void append(File file, String text) {
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(raf.length());
			// writeBytes keeps only the low byte of each char. A newline is always added after the
			// text.
			raf.writeBytes(text+"\n");
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Comprimir un grupo de archivos a un archivo zip.
	 * 
	 * @param oriFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void compress(File[] oriFile, File destFile) throws IOException {
		byte bData[] = new byte[18024];
		int nLen;
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(destFile));
		// Establecer el ratio de compresión
		zipStream.setLevel(Deflater.DEFAULT_COMPRESSION);
		for (int i = 0; i < oriFile.length; i++) { 
			FileInputStream fis = new FileInputStream(oriFile[i]);
			// Entry names are each file's full getPath, not a path relative to a base.
			zipStream.putNextEntry(new ZipEntry(oriFile[i].getPath()));
			while ((nLen = fis.read(bData)) > 0)
				zipStream.write(bData, 0, nLen);
			zipStream.closeEntry();
			fis.close();
		}
		zipStream.close();
	}

	/**
	 * Comprimir un archivo, o todo el directorio a zip
	 * 
	 * @param oriFile
	 * @param destFile
	 * @param isContainParent
	 * @throws IOException
	 */
	public static void compress(File oriFile, File destFile, boolean isContainParent) throws IOException {

		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));

		if (isContainParent) {
			compress(oriFile, out, null, destFile);
		} else {
			// A directory is its own base, so its contents sit at the zip root. A single file uses
			// its parent as base, so the entry is just the file name.
			compress(oriFile, out, oriFile.isDirectory() ? oriFile : oriFile.getParentFile(), destFile);
		}

		if (out != null) {
			out.close();
		}
	}

	/**
	 * Comprimir un archivo o un directorio
	 * 
	 * @param oriFile
	 * @param out
	 * @param parent
	 * @param destFile
	 * @throws IOException
	 */
	private static void compress(File oriFile, ZipOutputStream out, File parent, File destFile) throws IOException {
		if (out == null) {
			return;
		}
		
		if (oriFile.isDirectory() || oriFile.isFile()) {	
			File[] list = oriFile.isDirectory() ? oriFile.listFiles() : new File[] { oriFile };
			for (int i = 0; i < list.length; i++) {
				File file = list[i];
				
				/* Excluir el archivo destino si esta en el directorio
				 * 
				 */
				if (file.equals(destFile)) {
					continue;
				}
				
				// A path that does not exist recurses, but the check at the top of the recursion
				// then skips it.
				if (file.isDirectory() || !file.exists()) {
					compress(file, out, parent, destFile);
				}
				else {
					ZipEntry entry;
					if (parent != null) {
						// The base path plus one separator is cut from the front of each file
						// path. With base "/data/proj", "/data/proj/img/a.png" becomes the entry
						// "img/a.png".
						String separator = parent.getPath()+File.separator;
			            int position = separator.length();
			            String path = file.getPath();
			            String subPath = path.substring(position, path.length());
			            entry = new ZipEntry(subPath);
					} else {
						entry = new ZipEntry(file.getPath());
					}
					
					out.putNextEntry(entry);
					FileInputStream in = new FileInputStream(file);
					streamCopy(in, out);
					in.close();
				}
			}
		}
	}

	/**
	 * Extraer un zip a un directorio
	 * 
	 * @param oriFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void extract(File oriFile, File destFile) throws IOException {
		ZipFile zipFile = new ZipFile(oriFile, ZipFile.OPEN_READ);
		Enumeration<?> entries = zipFile.entries();
		// The trailing separator makes the prefix check match whole directory names only, so a
		// sibling such as "out2" does not pass as being inside "out".
		String destPath = destFile.getCanonicalPath() + File.separator;

		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String filePath = entry.getName();
			
			File file = new File(destFile, filePath);
			// Ignorar entradas que apuntan fuera del directorio destino
			if (!file.getCanonicalPath().startsWith(destPath)) {
				continue;
			}
			File parent = file.getParentFile();
			parent.mkdirs();
			
			if (!entry.isDirectory()) {
				BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
				int b;
				byte buffer[] = new byte[1024 * 10];
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 1024 * 10);
				while ((b = in.read(buffer, 0, 1024 * 10)) != -1) {
					bos.write(buffer, 0, b);
				}
				bos.flush();
				bos.close();
				in.close();
			}
		}
		zipFile.close();
	}
	
	/**
	 * Copiar un archivo a otro.
	 * 
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFile(File source, File dest) throws IOException {
		// Opening the destination truncates it, so copying a file onto itself would empty the
		// source before it is read.
		if (!source.getAbsolutePath().equals(dest.getAbsolutePath())) {
			FileChannel in = new FileInputStream(source).getChannel(), out = new FileOutputStream(dest).getChannel();
			in.transferTo(0, in.size(), out);
			in.close();
			out.close();
		}
	}
	
	/**
	 * Mueve un archivo a otra ruta.
	 * 
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void moveFile(File source, File dest) throws IOException {
        // The source is deleted only after the copy returns without an exception.
        FileManagement.copyFile(source, dest);
        source.delete();
    }
	
	/**
	 * Descarga un fichero de la url dada.
	 * 
	 * @param url
	 * @param output
	 * @throws IOException
	 */
	public static void downloadFile(URL url, File output) throws IOException {
		FileOutputStream out = new FileOutputStream(output);
		InputStream in = url.openStream();
		byte[] buffer = new byte[1024 * 10];
		int numOfBytesRead = 0;
		while ((numOfBytesRead = in.read(buffer)) > 0) {
			out.write(buffer, 0, numOfBytesRead);
		}
		out.close();
		in.close();
	}
	
	/**
	 * Neither stream is closed here; callers close them. The method always returns true.
	 */
	public static boolean streamCopy(InputStream source, OutputStream target) throws IOException {
		byte[] buf = new byte[1024 * 10];
		int nLen;
		do {
			nLen = source.read(buf);
			if (nLen != -1)
				target.write(buf, 0, nLen);
		} while (nLen != -1);
		return true;
	}

	/**
	 * Recorre un directorio en forma recursiva y almacena la lista de archivos en
	 * un ArrayList.
	 * 
	 * @param directory
	 * @param strFiles
	 */
	public static void getFiles(File directory, ArrayList<File> strFiles) {

		if (directory.isDirectory()) {
			String[] list = directory.list();

			for (int i = 0; i < list.length; i++) {
				File el = new File(directory, list[i]);
				// Only regular files are collected; directories are walked but not added.
				if (el.isFile()) {
					strFiles.add(el);
				} else {
					if (el.isDirectory())
						getFiles(el, strFiles);
				}
			}
		}
	}
	
	/**
	 * Recorre un directorio y almacena la lista de archivos en
	 * un ArrayList.
	 * 
	 * @param directory
	 * @param fileList
	 */
	public static void getFilesCurrent(File directory, ArrayList<File> fileList) {
		// This is not recursive, and subdirectories are added as entries too.
		if (directory.isDirectory()) {
			String[] list = directory.list();

			for (int i = 0; i < list.length; i++) {
				File el = new File(directory, list[i]);
				fileList.add(el);
			}
		}
	}
	
	/**
	 * Determinar el tamaño del archivo.
	 * @param file	
	 */
	public static double getFIleSize(File file) {
		long totalSize = 0;
		ArrayList<File> fileList = new ArrayList<File>();
		FileManagement.getFiles(file, fileList);
		// getFiles adds nothing when given a plain file, so the file is added here.
		if (file.isFile())
			fileList.add(file);
		Iterator<File> files = fileList.iterator();
		
		while (files.hasNext()) {
			file = files.next();
			totalSize = totalSize + file.length();
		}		
		// Bytes are converted to megabytes. For example, 3,145,728 bytes gives 3.0.
		return( totalSize/(1024.0*1024.0));
	}
	
	public static String getStr(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		    
		String content = new String();
		String line = new String();
		
		while ((line = in.readLine()) != null) {
			// Each line is trimmed and ends with '\n', so surrounding whitespace and the original
			// line endings are lost. An empty file gives "".
			content = content + line.trim() + '\n';
		}
		
		in.close();
			
		return content;
	}
	
	/**
	 * Borra un directorio recursivamente.
	 * 
	 * @param directory
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] f = directory.listFiles();
			
			// Children are removed first because File.delete fails on a directory that is not
			// empty.
			for (int i = 0; i < f.length; i++) {
				if (f[i].isDirectory()) {
					deleteDirectory(f[i]);
				} else {
					f[i].delete();
				}
			}
		}
		// The result reports only whether the directory itself was deleted.
		return (directory.delete());
	}
	
	/**
	 * Vacia un directorio recursivamente.
	 * 
	 * @param directory
	 */
	public static void emptyDirectory(File directory) {
		// Same walk as deleteDirectory, but the directory itself is kept.
		if (directory.exists()) {
			File[] f = directory.listFiles();
			
			for (int i = 0; i < f.length; i++) {
				if (f[i].isDirectory()) {
					deleteDirectory(f[i]);
				} else {
					f[i].delete();
				}
			}
		}
	}
}
