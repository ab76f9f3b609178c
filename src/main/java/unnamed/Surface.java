package unnamed;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The licence that a sign-in installs: the day it expires and the ids of the features it unlocks.
 * It is kept as the same key=value strings the server sends ({@code expires}, {@code features}).
 */
public final class Surface {
  private final LocalDate expires;
  private final Set<String> features;

  /**
   * Builds a licence from the server's strings: {@code expires} as yyyy-MM-dd and
   * {@code features} as a comma list (blank entries are dropped).
   */
  Surface(String expires, String features) {
    this.expires = LocalDate.parse(expires.trim());
    Set<String> ids = new LinkedHashSet<>();
    for (String id : Arrays.asList(features.split(","))) {
      if (!id.trim().isEmpty()) {
        ids.add(id.trim());
      }
    }
    this.features = Collections.unmodifiableSet(ids);
  }

  /**
   * A licence is valid up to and including its expiry day.
   */
  public final boolean isValid() {
    return !LocalDate.now().isAfter(this.expires);
  }

  /**
   * Whether the licence lists the feature id (valid or not).
   */
  public final boolean hasFeature(String id) {
    return this.features.contains(id);
  }

  /**
   * The expiry day as yyyy-MM-dd, the form it is saved in.
   */
  final String getExpires() {
    return this.expires.toString();
  }

  /**
   * The feature ids as a comma list, the form they are saved in.
   */
  final String getFeatures() {
    return String.join(",", this.features);
  }
}
