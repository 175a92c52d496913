// Stand-in for the host's common file utilities: only the members this library calls.
package com.tencent.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
	/** Opens the file for writing; null when it can't be opened. */
	public static FileOutputStream openOutputStream(File file)
	{
		try
		{
			return new FileOutputStream(file);
		} catch (IOException e)
		{
			return null;
		}
	}

	public static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
			return;
		try
		{
			closeable.close();
		} catch (IOException e)
		{
		}
	}
}
