/*
 * Turns a JAXB bean into formatted UTF-8 XML and back, either as a string or through a file. The
 * file methods pick plain or zipped XML from the file's extension alone. Every JAXB or I/O failure
 * is rethrown unchecked as IllegalStateException with the cause kept.
 */
package evriro.gsqlparser.dlineage.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Writes JAXB beans as XML and reads them back. A file whose name ends in ".zip" holds the XML as
 * its one entry.
 */
public class XML2Model {

	/**
	 * A new JAXBContext is built on each call, bound to the model's runtime class, so any bean
	 * type works without setup.
	 */
	private static Marshaller marshaller(Class<?> clazz) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(clazz).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		return marshaller;
	}

	public static String saveXML(Object model) {
		try {
			StringWriter writer = new StringWriter();
			marshaller(model.getClass()).marshal(model, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void saveXML(Object model, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			if (isZip(file)) {
				ZipOutputStream zip = new ZipOutputStream(out);
				// The entry is named after the file: "data.zip" gives "data.xml", since isZip
				// ensures the last four characters are the extension.
				zip.putNextEntry(new ZipEntry(file.getName().substring(0, file.getName().length() - 4) + ".xml"));
				marshaller(model.getClass()).marshal(model, zip);
				// finish writes the zip's trailing directory without closing it; the
				// try-with-resources then closes the underlying stream.
				zip.closeEntry();
				zip.finish();
			} else {
				marshaller(model.getClass()).marshal(model, out);
			}
		} catch (IOException | JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T> T loadXML(Class<T> clazz, File file) {
		try (InputStream in = new FileInputStream(file)) {
			InputStream xml = in;
			if (isZip(file)) {
				ZipInputStream zip = new ZipInputStream(in);
				// getNextEntry positions the stream at the start of the first entry; only that
				// entry is read, and an archive with no entries fails here.
				if (zip.getNextEntry() == null) {
					throw new IOException("Empty zip file: " + file.getName());
				}
				xml = zip;
			}
			// If the root element maps to another type, clazz.cast throws ClassCastException,
			// which is not wrapped.
			return clazz.cast(JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(xml));
		} catch (IOException | JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T> T loadXML(Class<T> clazz, String xml) {
		try {
			return clazz.cast(JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(new StringReader(xml)));
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isZip(File file) {
		// Lower-casing makes the check case-insensitive, so "OUT.ZIP" is zipped too.
		return file.getName().toLowerCase().endsWith(".zip");
	}
}
