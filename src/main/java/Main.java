/*
 * Walks the folder holding the running code and every folder beneath it, breadth first, and writes
 * a YAML-style gallery list to photos.yml in the working directory. The constructor seeds a queue
 * with that folder, and listFilesForFolder appends each subfolder it meets to the same queue, so
 * the loop ends once no new folders turn up. Each folder yields one flat gallery list and a copy
 * of Template.html under ../GalleryHTML.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class Main
{
	/**
	 * One gallery per scanned folder, in the order folders leave the queue.
	 */
	ArrayList<ArrayList<String>> Galleries = new ArrayList<>();
	/**
	 * Queue of folders still to scan: the constructor takes from the head and listFilesForFolder
	 * adds to the tail.
	 */
	ArrayList<File> FoldersToCheck = new ArrayList<>();
	URI base;
	File template;
	
	public static void main(String[] args)
	{
		new Main();
	}

	public Main()
	{
		System.out.println("Hello World!");

		template = new File("Template.html");
		System.out.println("Found Template.html");

		// Location of the running jar or class directory; its parent folder is the root to scan.
		File f = new File(URI.create(Main.class.getProtectionDomain().getCodeSource()
				.getLocation().toString()));
		f = f.getParentFile();
		System.out.println(f);
		// Must be set before the loop, because listFilesForFolder and generateHTMlFile both
		// relativize paths against it.
		base = f.getParentFile().toURI();

		FoldersToCheck.add(f);

		while (!FoldersToCheck.isEmpty())
		{
			Galleries.add(listFilesForFolder(FoldersToCheck.get(0)));
			FoldersToCheck.remove(0);
		}

		String output = "Galleries:" + System.lineSeparator();

		for (ArrayList<String> Gallery : Galleries)
		{
			output += " - Name: " + Gallery.get(0) + System.lineSeparator();
			output += "   path: " + Gallery.get(1) + System.lineSeparator();
			output += "   Photos:" + System.lineSeparator();
			// Photos start at index 2 in triples, so a gallery of 8 entries gives i = 2 and 5,
			// which is two photos.
			for (int i = 2; i < Gallery.size(); i += 3)
			{
				output += "    - path: " + Gallery.get(i) + System.lineSeparator();
				output += "      height: " + Gallery.get(i + 1) + System.lineSeparator();
				output += "      width: " + Gallery.get(i + 2) + System.lineSeparator();
			}
		}

		File file = new File("photos.yml");
		System.out.println(file.getAbsolutePath());

		FileOutputStream fop = null;

		try
		{
			fop = new FileOutputStream(file);

			// if file doesn't exists, then create it
			if (!file.exists()) file.createNewFile();

			// get the content in bytes
			byte[] contentInBytes = output.getBytes();

			// getBytes encodes with the platform default charset.
			fop.write(contentInBytes);
			fop.flush();
			fop.close();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fop != null) fop.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		System.out.println("Done");
	}

	// Gallery layout: name, html path, then path/height/width for each photo
	public ArrayList<String> listFilesForFolder(final File folder)
	{
		ArrayList<String> gallery = new ArrayList<>();

		gallery.add(folder.getName());

		// The HTML file is written relative to the working directory, but the stored path is
		// relative to base.
		gallery.add(generateHTMlFile("../GalleryHTML/" + gallery.get(0) + ".html"));

		for (final File fileEntry : folder.listFiles())
		{
			System.out.println(fileEntry);

			if (fileEntry.isDirectory())
			{
				FoldersToCheck.add(fileEntry);
			}
			else
			{
				// Other files, non-images included, stay in the list, and those ImageIO cannot
				// read get 0 by 0.
				if (fileEntry.getName().endsWith(".jar")|| fileEntry.getName().endsWith(".yml")|| fileEntry.getName().endsWith(".db")|| fileEntry.getName().endsWith(".html")) continue;

				// With base /site/, the file /site/Photos/a.jpg is stored as /Photos/a.jpg.
				gallery.add("/" + base.relativize(fileEntry.toURI()).getPath()); // path

				int width = 0;
				int height = 0;

				try
				{
					BufferedImage bimg = ImageIO.read(fileEntry);
					if (bimg != null)
					{
						width = bimg.getWidth();
						height = bimg.getHeight();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Added in finally so every file adds three entries, which keeps the triple
					// layout. Height comes before width, matching the constructor's reader.
					gallery.add(Integer.toString(height));// height
					gallery.add(Integer.toString(width));// width
				}

			}
		} //end loop

		return gallery;
	}

	public String generateHTMlFile(String name)
	{
		String result = "Fail";
		// copy file
		InputStream inStream = null;
		OutputStream outStream = null;

		try
		{
			File file = new File(name);
			// Computed before any I/O, so it is returned even if copying fails. For a file outside
			// base, relativize returns the URI unchanged, giving an absolute path.
			result = base.relativize(file.toURI()).getPath();
			System.out.println(file.getAbsolutePath());

			// if file doesn't exists, then create it
			if (!file.exists()) file.createNewFile();

			inStream = new FileInputStream(template);
			outStream = new FileOutputStream(file);

			// Copies the template in 1024-byte chunks until read signals the end, replacing any
			// earlier content of the file.
			byte[] buffer = new byte[1024];

			int length;
			// copy the file content in bytes
			while ((length = inStream.read(buffer)) > 0)
				outStream.write(buffer, 0, length);

			if (inStream != null) inStream.close();
			if (outStream != null) outStream.close();

			System.out.println("Gallery Generated.");

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
