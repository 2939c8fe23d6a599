/*
 * Empty final class with no fields or methods.
 */
package vallelin.sdk.view;

public final class Placeholder {
}
