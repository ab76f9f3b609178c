package unnamed;

/**
 * The latest release as the update server announces it: its version and where to download it.
 */
public final class UpdateInfo {
  public final String version;
  public final String url;

  UpdateInfo(String version, String url) {
    this.version = version;
    this.url = url;
  }
}
