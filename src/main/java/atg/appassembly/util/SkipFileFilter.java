package atg.appassembly.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files to leave out of a copy: those whose name matches a pattern in which '*'
 * stands for any characters and '?' for one (one token of an ATG-Assembler-Skip-File value).
 */
public class SkipFileFilter implements FileFilter {

  final Pattern mPattern;

  /**
   * @param pPattern the file name pattern, such as "*.log" or "localconfig"
   */
  public SkipFileFilter(String pPattern) {
    StringBuilder regex = new StringBuilder();
    for (char ch : pPattern.toCharArray()) {
      if (ch == '*')
        regex.append(".*");
      else if (ch == '?')
        regex.append('.');
      else
        regex.append(Pattern.quote(String.valueOf(ch)));
    }
    mPattern = Pattern.compile(regex.toString());
  }

  @Override
  public boolean accept(File pFile) {
    return mPattern.matcher(pFile.getName()).matches();
  }
}
