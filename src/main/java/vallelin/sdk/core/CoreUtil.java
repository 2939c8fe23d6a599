/*
 * Empty final class: it declares no fields or methods.
 */
package vallelin.sdk.core;

public final class CoreUtil 
{
}
