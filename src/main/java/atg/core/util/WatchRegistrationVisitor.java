/*
 * Registers each directory that a file-tree walk enters with the one WatchService given at
 * construction, for create, delete and modify events. This covers the starting directory and the
 * subdirectories beneath it.
 */
package atg.core.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;

public class WatchRegistrationVisitor extends SimpleFileVisitor<Path> {
	WatchService mWatchService;

	public WatchRegistrationVisitor(WatchService pWatchService) {
		super();
		this.mWatchService = pWatchService;
	}
	
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
		dir.register(mWatchService, StandardWatchEventKinds.ENTRY_CREATE,
				StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
		// CONTINUE lets the walk descend into this directory, so its subdirectories are registered
		// in turn.
		return FileVisitResult.CONTINUE;
	}

}
