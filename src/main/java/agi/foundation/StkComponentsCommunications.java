package agi.foundation;

/**
 * Class for determining the version of the Communications Module's assembly.
 */
public final class StkComponentsCommunications
{
  private StkComponentsCommunications()
  {
  }

  /**
   * The version string for the Communications components.
   */
  public static final String Version = "21.1.408.0";
  /**
   * The version to display for the Communications API.
   */
  public static final String DisplayVersion = "2021 r1";
}
