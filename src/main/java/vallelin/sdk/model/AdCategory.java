package vallelin.sdk.model;

/**
 * An enum to represent the category or purpose of an advertisement.
 */
public enum AdCategory {
  /** Used to denote advertisements that are considered to be for branding or awareness purposes. **/
  BRANDING,

  /** Used to denote advertisements that encourage user engagement with the ad. **/
  ENGAGEMENT,

  /** Used to denote advertisements that encourage the user to make a purchase or conversion. **/
  CONVERSION,

  /** Used to denote advertisements that do not fall into any of the other given categories. **/
  CUSTOM
}
