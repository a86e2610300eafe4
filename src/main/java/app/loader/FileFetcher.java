package app.loader;

import java.io.File;

import app.resource.ValueResource;

/**
 * Holds the given File as the resource value that FileModelLoader.decode returns.
 */
public class FileFetcher extends ValueResource<File> {
	public FileFetcher(File source) {
		super(source);
	}
}
