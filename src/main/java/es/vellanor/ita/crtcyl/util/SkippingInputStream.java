/*
 * Wraps a stream so that skip keeps asking the wrapped stream until n bytes are skipped.
 */
package es.vellanor.ita.crtcyl.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SkippingInputStream extends FilterInputStream {

  public SkippingInputStream(InputStream in) {
    super(in);
  }

  /**
   * Returns fewer than n only once a wrapped skip returns 0, as at end of stream. An n of 0 or
   * less returns 0.
   */
  @Override
  public final long skip(long n) throws IOException {
    long totalSkipped = 0;
    while (totalSkipped < n) {
      long skipped = in.skip(n - totalSkipped);
      if (skipped == 0)
        break;
      totalSkipped += skipped;
    }
    return totalSkipped;
  }
}
