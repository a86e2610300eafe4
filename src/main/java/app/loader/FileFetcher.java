/*
 * Wraps a File as a Glide resource that hands back the same file.
 */
package app.loader;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

public class FileFetcher extends SimpleResource<File> {
	public FileFetcher(File source) {
		super(source);
	}
}
