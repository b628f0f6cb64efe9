/*
 * Declares an empty final class with no members.
 */
package pk.talvarex;

public final class GCMServerUtilities{
}
