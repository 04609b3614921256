package atg.vfs.zip;

/**
 * Marks a VirtualFile whose metadata, such as its last-modified time, must
 * be set before its content is written, because the content and the
 * metadata are written together (as a zip entry's header is).
 */
public interface PreSetMetaData
{
}
