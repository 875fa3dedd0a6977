/*
 * Builds a photos folder inside a site folder, runs the packaged jar in a child JVM from that
 * folder, and checks the photos.yml index it writes. makePhotos runs before each test, so both
 * tests start from the same two images, text file, empty Thumbs.db, jar and template. The two
 * tests differ only in whether GalleryHTML exists beside the photos folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs the packaged jar the way a user does: from inside the photos folder, which lies in a
// folder whose name holds a space.
public class MainIT
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File site;
	File photos;

	@Before
	public void makePhotos() throws Exception
	{
		site = tmp.newFolder("my site");
		photos = new File(site, "photos");
		new File(photos, "sub").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "a.png"));
		ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "sub/b.png"));
		Files.writeString(photos.toPath().resolve("notes.txt"), "not an image");
		Files.writeString(photos.toPath().resolve("Thumbs.db"), "");
		// The jar's path comes from the jar system property, so the build must set it; the copy
		// lets -jar gallery.jar resolve against the working directory.
		Files.copy(Paths.get(System.getProperty("jar")), photos.toPath().resolve("gallery.jar"));
		Files.copy(Paths.get("Template.html"), photos.toPath().resolve("Template.html"));
	}

	String run() throws Exception
	{
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", "gallery.jar")
				.directory(photos).inheritIO().start();
		assertEquals(0, p.waitFor());
		// Line endings are normalised so the expected strings below can use \n alone.
		return Files.readString(photos.toPath().resolve("photos.yml")).replace(System.lineSeparator(), "\n");
	}

	@Test
	public void indexesGalleriesAndCopiesTemplate() throws Exception
	{
		Path pages = Files.createDirectory(site.toPath().resolve("GalleryHTML"));
		String yml = run();

		int top = yml.indexOf("\n - Name: photos\n   path: GalleryHTML/photos.html\n   Photos:\n");
		int sub = yml.indexOf("\n - Name: sub\n   path: GalleryHTML/sub.html\n   Photos:\n");
		// top equal to the length of Galleries: means the photos entry starts on the very next
		// line.
		assertTrue(yml, yml.startsWith("Galleries:\n") && top == "Galleries:".length() && sub > top);

		// Files within one folder come in no fixed order.
		String topPhotos = yml.substring(top, sub + 1);
		assertTrue(yml, topPhotos.contains("    - path: /photos/a.png\n      height: 30\n      width: 40\n"));
		// A non-image file is still listed, with zero height and width.
		assertTrue(yml, topPhotos.contains("    - path: /photos/notes.txt\n      height: 0\n      width: 0\n"));
		// Only two entries fall in the top gallery, so Thumbs.db, the jar and the template are not
		// listed.
		assertEquals(yml, 2, topPhotos.split("- path:").length - 1);
		assertTrue(yml, yml.endsWith("sub.html\n   Photos:\n    - path: /photos/sub/b.png\n      height: 7\n      width: 12\n"));

		byte[] template = Files.readAllBytes(Paths.get("Template.html"));
		assertArrayEquals(template, Files.readAllBytes(pages.resolve("photos.html")));
		assertArrayEquals(template, Files.readAllBytes(pages.resolve("sub.html")));
	}

	@Test
	public void writesIndexWhenPagesCannotBeWritten() throws Exception
	{
		// No GalleryHTML folder exists here, yet the jar must still exit 0 and write the index.
		String yml = run();

		assertTrue(yml, yml.contains(" - Name: photos\n   path: GalleryHTML/photos.html\n"));
		assertTrue(yml, yml.contains(" - Name: sub\n   path: GalleryHTML/sub.html\n"));
		assertTrue(yml, yml.contains("    - path: /photos/sub/b.png\n      height: 7\n      width: 12\n"));
	}
}
